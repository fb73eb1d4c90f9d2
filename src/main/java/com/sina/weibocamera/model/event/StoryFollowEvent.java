package com.sina.weibocamera.model.event;

/**
 * Posted after the owner of a story, uid, was followed from the story viewer.
 */
public class StoryFollowEvent {
    public String uid;

    public StoryFollowEvent(String uid) {
        this.uid = uid;
    }
}
