/*
 * Carries one flag saying whether the video list should pause.
 */
package com.sina.weibocamera.model.event;

public class VideoListPauseEvent {
    public boolean needPause;

    public VideoListPauseEvent(boolean needPause) {
        this.needPause = needPause;
    }
}
