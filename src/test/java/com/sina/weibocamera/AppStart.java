package com.sina.weibocamera;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibocamera.ui.activity.SplashActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app from its launcher activity against the stub
 * server, lets it run into the main screen, prints what the screen shows and writes a screenshot
 * to target/screenshot.png. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

  @Test
  public void start() throws Exception {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    Activity[] current = {screen};
    AppHarness.waitFor("the main screen", () -> {
      Activity next = AppHarness.follow(current[0]);
      if (next != null) {
        current[0] = next;
      }
      return current[0] instanceof MainActivity;
    });
    AppHarness.settle(3000);
    System.out.println("=== " + current[0].getClass().getSimpleName() + " shows:");
    System.out.print(AppHarness.texts(current[0]));
    File png = new File("target/screenshot.png");
    AppHarness.screenshot(current[0], png);
    System.out.println("=== screenshot: " + png.getAbsolutePath());
  }
}
