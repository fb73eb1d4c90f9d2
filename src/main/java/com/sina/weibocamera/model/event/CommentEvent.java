package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Feed;

/**
 * Posted when the comments of a feed changed; feed.status.comment_count holds the new count.
 */
public class CommentEvent {
    public Feed feed;

    public CommentEvent(Feed feed) {
        this.feed = feed;
    }
}
