package com.sina.weibocamera.camerakit.model.entity;

import java.io.Serializable;

/**
 * A recorded or imported video handed to the edit screen.
 */
public class PublishVideo implements Serializable {
    private static final long serialVersionUID = 0L;

    private final String videoPath;

    public PublishVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
