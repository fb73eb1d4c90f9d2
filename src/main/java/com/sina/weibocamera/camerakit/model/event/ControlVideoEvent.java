/*
 * Event carrying two independent flags that ask video playback to pause or to resume.
 */
package com.sina.weibocamera.camerakit.model.event;

public class ControlVideoEvent {
    public boolean mPause;

    public boolean mResume;

    public ControlVideoEvent(boolean pause, boolean resume) {
        mPause = pause;
        mResume = resume;
    }
}
