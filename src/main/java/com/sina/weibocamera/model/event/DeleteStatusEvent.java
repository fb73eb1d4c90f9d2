/*
 * Holds the id of a deleted feed for receivers of this event.
 */
package com.sina.weibocamera.model.event;

public class DeleteStatusEvent {
    public String sDeleteFeedId;

    public DeleteStatusEvent(String sDeleteFeedId) {
        this.sDeleteFeedId = sDeleteFeedId;
    }
}
