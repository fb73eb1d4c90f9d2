package com.sina.weibocamera.model.event;

/**
 * Asks the story viewer for the next (isNext) or the previous story.
 */
public class NextStoryEvent {
    public boolean isNext;

    public NextStoryEvent(boolean isNext) {
        this.isNext = isNext;
    }
}
