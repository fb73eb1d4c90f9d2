/*
 * Robolectric test of the debug host screen. Signed in and with a fixed ANDROID_ID, it checks that
 * the release host starts selected, that toggling WebP selects that option and shows a restart
 * toast, and that the device info text is copied to the clipboard. It then checks that switching
 * to the test host logs out, changes the base url, rebuilds the API service and restarts at
 * SplashActivity, and that a second instance shows the choice and switches back.
 */
package com.sina.weibocamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.network.request.HostConfig;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.manager.api.CameraApiService;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestHostActivityTest {

  @Test
  public void switchesHostsTogglesWebPAndCopiesDeviceInfo() {
    AppHarness.signIn("1001");
    // The id is set before the activity is built, so the device info text is built with a value
    // the test controls.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    TestHostActivity debug = Robolectric.buildActivity(TestHostActivity.class).setup().get();
    assertTrue(debug.findViewById(R.id.release_host).isSelected());
    debug.findViewById(R.id.recommend_webp).performClick();
    assertTrue(debug.findViewById(R.id.recommend_webp).isSelected());
    assertEquals("请重启应用", AppHarness.toast());
    // The info is read before the copy, so the clipboard can be compared with exactly what was
    // shown.
    String info = AppHarness.text(debug, R.id.test_umeng_info);
    assertTrue(info, info.contains("device_id"));
    AppHarness.settle(100);
    debug.findViewById(R.id.test_umeng_button).performClick();
    ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(info, clip.getPrimaryClip().getItemAt(0).getText().toString());

    AppHarness.settle(100);
    // Captured before the switch; assertNotSame then proves the host change replaced the service
    // object instead of keeping it.
    CameraApiService before = ApiHolder.getService();
    debug.findViewById(R.id.test_host).performClick();
    assertFalse(UserSession.isLoggedIn());
    assertTrue(HostConfig.getBaseUrl().endsWith("/test/"));
    assertNotSame(before, ApiHolder.getService());
    // The restart is started from the application, so the next started activity is read from the
    // application's shadow, not the activity's.
    assertEquals(SplashActivity.class.getName(),
        shadowOf(debug.getApplication()).getNextStartedActivity().getComponent().getClassName());
    // A fresh instance must read the stored choice and show the test host selected, proving the
    // switch outlived the first activity.
    debug = Robolectric.buildActivity(TestHostActivity.class).setup().get();
    assertTrue(debug.findViewById(R.id.test_host).isSelected());
    debug.findViewById(R.id.release_host).performClick();
    assertFalse(HostConfig.getBaseUrl().endsWith("/test/"));
  }
}
