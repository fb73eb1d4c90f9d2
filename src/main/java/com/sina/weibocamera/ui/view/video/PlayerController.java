package com.sina.weibocamera.ui.view.video;

/**
 * The overlay a VideoPlayer drives: it is told every state change, the progress in percent and
 * the buffering state.
 */
public interface PlayerController {
    void setPlayer(VideoPlayer player);

    void onStateChanged(PlayerState state);

    void setProgress(int progress);

    void reset();

    void hideCover();

    void setLoading(boolean loading);
}
