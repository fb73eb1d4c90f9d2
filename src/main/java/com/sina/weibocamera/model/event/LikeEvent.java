package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Feed;

/**
 * Posted after the like state of a feed changed; its status holds the new state and count.
 * fromDetail tells whether the change was made on the feed's detail view.
 */
public class LikeEvent {
    public Feed feed;
    public boolean fromDetail;

    public LikeEvent(Feed feed, boolean fromDetail) {
        this.feed = feed;
        this.fromDetail = fromDetail;
    }
}
