package com.sina.weibocamera;

import android.app.Activity;

import com.sina.weibocamera.ui.activity.main.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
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
    Activity main = AppHarness.launch(MainActivity.class);
    AppHarness.settle(3000);
    System.out.println("=== " + main.getClass().getSimpleName() + " shows:");
    System.out.print(AppHarness.texts(main));
    File png = new File("target/screenshot.png");
    AppHarness.screenshot(main, png);
    System.out.println("=== screenshot: " + png.getAbsolutePath());
  }
}
