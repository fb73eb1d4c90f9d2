/*
 * Covers three settings features. The video-mode test opens MainActivity first and keeps its
 * recommend page's refresh view, which is hidden in fullscreen mode; picking list mode must show
 * it at once, and the settings label is checked after a pause and resume. The cache test writes a
 * known file, expects its size, clears the cache through a confirm, then flips three switches and
 * checks that a fresh SettingsActivity shows each one inverted. The logout test confirms exit and
 * expects a MainActivity whose profile tab shows a ConfirmDialog.
 */
package com.sina.weibocamera.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.view.dialog.ConfirmDialog;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.weibo.balloonfish.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  @Test
  public void videoModeSwitchesTheHomeFeed() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    AppHarness.waitFor("the feed", () -> main.findViewById(R.id.home_recommend_page) != null);
    View grid = main.findViewById(R.id.home_recommend_page).findViewById(R.id.home_page_refresh);
    // The feed starts in fullscreen mode, as the settings label checked below confirms, so the
    // list grid starts out hidden.
    assertEquals(View.GONE, grid.getVisibility());
    ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    SettingsActivity settings = controller.get();
    assertEquals(settings.getString(R.string.fullscreen_mode), AppHarness.text(settings, R.id.mode_text));
    settings.findViewById(R.id.video_mode).performClick();
    Activity modes = AppHarness.follow(settings);
    modes.findViewById(R.id.list_mode).performClick();
    assertEquals(View.VISIBLE, grid.getVisibility());
    // The label is checked only after pause().resume(), the point at which the screen is expected
    // to read the saved mode again.
    controller.pause().resume();
    assertEquals(settings.getString(R.string.list_mode), AppHarness.text(settings, R.id.mode_text));
  }

  @Test
  public void switchesPersistAndClearingTheCacheShowsTheNewSize() throws Exception {
    // 3072 bytes is 3 × 1024, which the screen is expected to show as "3.00KB"; after clearing,
    // the expected text is "0K".
    Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk").toPath(), new byte[3072]);
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    AppHarness.waitFor("the cache size", () -> AppHarness.text(settings, R.id.cache_size_text).equals("3.00KB"));
    settings.findViewById(R.id.cache).performClick();
    AppHarness.choose(settings.getString(R.string.ok));
    AppHarness.waitFor("the cleared size", () -> AppHarness.text(settings, R.id.cache_size_text).equals("0K"));
    int[] ids = {R.id.danmaku_checkbox, R.id.checkbox, R.id.checkbox_save_picture};
    // Each switch's state is recorded before its tap, so the check holds whatever the saved
    // defaults are.
    boolean[] before = new boolean[3];
    for (int i = 0; i < 3; i++) {
      before[i] = ((CompoundButton) settings.findViewById(ids[i])).isChecked();
      settings.findViewById(ids[i]).performClick();
    }
    // A new instance must read the flipped values from storage, which shows the taps were saved
    // and not only displayed.
    SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    for (int i = 0; i < 3; i++) {
      assertNotEquals(before[i], ((CompoundButton) again.findViewById(ids[i])).isChecked());
    }
  }

  @Test
  public void logOutReturnsToASignedOutMainScreen() {
    String session = AppHarness.signIn("1001");
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    settings.findViewById(R.id.exit).performClick();
    AppHarness.choose(settings.getString(R.string.ok));
    AppHarness.waitFor("the logout", () -> !UserSession.isLoggedIn());
    Activity main = AppHarness.follow(settings);
    assertTrue(main instanceof MainActivity);
    // The old session must now be refused by the server: any nonzero code counts as a refusal.
    assertNotEquals(0, AppHarness.server("notice/news", session).get("code").getAsInt());
    AppHarness.waitFor("the main page", () -> main.findViewById(R.id.home_bottom_profile) != null);
    main.findViewById(R.id.home_bottom_profile).performClick();
    assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
