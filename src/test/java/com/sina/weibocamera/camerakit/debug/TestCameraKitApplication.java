package com.sina.weibocamera.camerakit.debug;

import com.sina.weibocamera.TestCameraApplication;

/**
 * The host's part when the camera kit runs on its own (Robolectric uses this in place of
 * CameraKitApplication), the same as TestCameraApplication gives the app.
 */
public class TestCameraKitApplication extends CameraKitApplication {

  @Override
  public void onCreate() {
    TestCameraApplication.prepareHost(this);
    super.onCreate();
  }
}
