/*
 * Event reporting an upload's state code together with the file path, the related publish data and
 * a flag marking a story.
 */
package com.sina.weibocamera.camerakit.model.event;

public class UploadEvent {
    public String filePath;

    public static final int STATE_START = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_HAD_PUBLISHING = 4;

    /**
     * Holds one of STATE_START through STATE_HAD_PUBLISHING; the constructor sets it, but the
     * field is public and can be reassigned.
     */
    public int state;

    public PublishEvent publishEvent;

    public boolean isStory;

    public UploadEvent(int state, String filePath, PublishEvent publishEvent, boolean isStory) {
        this.state = state;
        this.filePath = filePath;
        this.publishEvent = publishEvent;
        this.isStory = isStory;
    }

    @Override
    public String toString() {
        // Prints only state, filePath and isStory; publishEvent does not appear in the output.
        return "UploadEvent{" +
                ", state=" + state +
                ", filePath='" + filePath + '\'' +
                ", isStory=" + isStory +
                '}';
    }
}
