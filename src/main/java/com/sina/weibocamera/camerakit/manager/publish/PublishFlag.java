package com.sina.weibocamera.camerakit.manager.publish;

/**
 * Shared state of the upload in progress: whether one runs, and how far it got (0 to 100).
 */
public class PublishFlag {
    public static volatile boolean isPublished;
    public static volatile float progressPercent;
}
