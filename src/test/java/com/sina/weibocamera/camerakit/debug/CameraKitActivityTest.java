/*
 * Starts the camera kit alone under its test application: the debug launcher opens the camera,
 * finishes itself, and the camera's sticker list fills from the stub server.
 */
package com.sina.weibocamera.camerakit.debug;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The camera kit run on its own: its application and launcher open the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCameraKitApplication.class)
public class CameraKitActivityTest {

  @Test
  public void theDebugLauncherOpensTheCameraWithTheServersStickers() {
    // setup() takes the launcher through create, start and resume, so the camera's start request
    // is already recorded for follow to pick up.
    Activity kit = Robolectric.buildActivity(CameraKitActivity.class).setup().get();
    Activity camera = AppHarness.follow(kit);
    assertTrue(camera instanceof CameraActivity);
    assertTrue(kit.isFinishing());
    RecyclerView stickers = camera.findViewById(R.id.camera_sticker_list);
    AppHarness.waitFor("the server's stickers", () -> stickers.getChildCount() > 1);
  }
}
