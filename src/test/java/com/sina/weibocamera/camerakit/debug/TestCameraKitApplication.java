package com.sina.weibocamera.camerakit.debug;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.facebook.soloader.SoLoader;

import stubserver.StubServer;

/**
 * The host's part when the camera kit runs on its own (Robolectric uses this in place of
 * CameraKitApplication): the stub server, Fresco without native libraries, and the camera and
 * microphone permissions a user would grant.
 */
public class TestCameraKitApplication extends CameraKitApplication {

  @Override
  public void onCreate() {
    try {
      StubServer.start(Integer.parseInt(getString(com.weibo.balloonfish.R.string.net_server_port)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    shadowOf(this).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    SoLoader.setInTestMode();
    super.onCreate();
  }
}
