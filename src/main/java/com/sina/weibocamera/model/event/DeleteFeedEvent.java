package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Feed;

/**
 * Posted after the server deleted a feed, so every list drops it.
 */
public class DeleteFeedEvent {
    public Feed feed;

    public DeleteFeedEvent(Feed feed) {
        this.feed = feed;
    }
}
