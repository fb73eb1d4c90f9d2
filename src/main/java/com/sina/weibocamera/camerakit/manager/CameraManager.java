package com.sina.weibocamera.camerakit.manager;

import android.content.Context;

/**
 * The camera's start-up hook: init runs once the camera permission is granted. Nothing asks
 * for the device's camera ids, so it has nothing to find.
 */
public class CameraManager {
    private static final CameraManager instance = new CameraManager();

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
    }
}
