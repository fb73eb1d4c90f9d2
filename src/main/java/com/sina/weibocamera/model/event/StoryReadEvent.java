package com.sina.weibocamera.model.event;

/**
 * Posted when the story with this id has been watched.
 */
public class StoryReadEvent {
    public String mStoryId;

    public StoryReadEvent(String storyId) {
        this.mStoryId = storyId;
    }
}
