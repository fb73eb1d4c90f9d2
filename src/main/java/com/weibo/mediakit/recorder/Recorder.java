/*
 * Defines the contract for a recorder: it takes raw frames through queueFrame between start and
 * stop, and reports to a listener.
 */
package com.weibo.mediakit.recorder;

public interface Recorder {
    void setListener(RecorderListener listener);

    void setAudioEnabled(boolean forceAudio);

    boolean start();

    void stop();

    void queueFrame(byte[] data);

    boolean isRecording();
}
