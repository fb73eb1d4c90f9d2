package com.sina.weibocamera.camerakit.debug;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Method;

import stubserver.StubServer;

/**
 * The host's part when the camera kit runs on its own (Robolectric uses this in place of
 * CameraKitApplication), as TestCameraApplication does for the app: the stub server, ARouter's
 * route tables, Fresco without native libraries, and the camera and microphone permissions a
 * user would grant.
 */
public class TestCameraKitApplication extends CameraKitApplication {

  @Override
  public void onCreate() {
    try {
      StubServer.start(Integer.parseInt(getString(com.weibo.balloonfish.R.string.net_server_port)));
      Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
      register.setAccessible(true);
      for (String module : new String[] {"arouterapi", "app"}) {
        register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$" + module);
        register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Providers$$" + module);
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    shadowOf(this).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    SoLoader.setInTestMode();
    super.onCreate();
  }
}
