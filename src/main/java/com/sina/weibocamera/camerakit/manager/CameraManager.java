package com.sina.weibocamera.camerakit.manager;

import android.content.Context;
import android.hardware.Camera;

/**
 * Knows the device's cameras: init (run once the camera permission is granted) finds the front
 * and back camera ids.
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    private static final CameraManager instance = new CameraManager();

    private int backId = -1;
    private int frontId = -1;

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        backId = -1;
        frontId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontId < 0) {
                frontId = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backId < 0) {
                backId = i;
            }
        }
    }

    public synchronized boolean hasFrontCamera() {
        return frontId >= 0;
    }

    /** The id of the front or back camera, the other one when that is missing, -1 with none. */
    public synchronized int getCameraId(boolean front) {
        return front && frontId >= 0 || backId < 0 ? frontId : backId;
    }
}
