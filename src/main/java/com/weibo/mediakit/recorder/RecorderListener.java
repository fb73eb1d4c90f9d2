package com.weibo.mediakit.recorder;

/**
 * Called on the main thread: recording started, recording stopped (the file is still being
 * written), and the file finished (or failed).
 */
public interface RecorderListener {
    void onStarted();

    void onStopped();

    void onFinished(boolean success);
}
