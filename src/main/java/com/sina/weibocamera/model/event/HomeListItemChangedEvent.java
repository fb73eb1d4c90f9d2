package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Feed;

/**
 * Posted when another feed becomes the current one on the home list; feed may be null.
 */
public class HomeListItemChangedEvent {
    public Feed feed;

    public HomeListItemChangedEvent(Feed feed) {
        this.feed = feed;
    }
}
