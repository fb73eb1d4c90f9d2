package com.sina.weibocamera.camerakit.model.entity;

/**
 * A time effect chosen on the effect screen; only reverse playback changes the source video.
 */
public class VideoEffect {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_REVERSE = 1;

    private final int type;

    public VideoEffect(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isReverse() {
        return type == TYPE_REVERSE;
    }
}
