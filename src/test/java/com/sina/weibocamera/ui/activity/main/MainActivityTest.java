/*
 * Robolectric tests of the main screen's two-page pager: page 0 is a MainFragment and page 1 a
 * GuestFragment showing the author of the feed on screen. The author page stays locked until the
 * feed names its author, so each test waits for the pager to unlock before moving to page 1. One
 * test compares the shown author with the first recommended status on the server. The other checks
 * that back first returns to page 0 and then needs two presses within 2 s to finish.
 */
package com.sina.weibocamera.ui.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.ui.activity.user.GuestFragment;
import com.sina.weibocamera.ui.widget.ControlViewPager;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1: the start into the main screen's two pages; J5: back twice leaves. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void launcherOpensFeedWithItsAuthorBeside() {
    // Read from the server before launch, so the expected author matches the first recommended
    // feed the screen opens on.
    JsonObject author = AppHarness.statuses("status/timeline/recommend?count=1", null).get(0).getAsJsonObject("user");
    MainActivity main = AppHarness.launch(MainActivity.class);
    ControlViewPager pager = main.findViewById(R.id.main_pager);
    FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
    assertTrue(pages.getItem(0) instanceof MainFragment);
    GuestFragment guest = (GuestFragment) pages.getItem(1);

    // The author page opens once the feed on screen names its author.
    AppHarness.waitFor("the author page", () -> !pager.isLocked());
    pager.setCurrentItem(1);
    String name = author.get("screen_name").getAsString();
    AppHarness.waitFor("the author", () -> name.equals(
        ((TextView) guest.getView().findViewById(R.id.user_header_name)).getText().toString()));
    assertTrue(AppHarness.texts(main).contains(author.get("description").getAsString()));
  }

  @Test
  public void backTwiceLeaves() {
    MainActivity main = AppHarness.launch(MainActivity.class);
    ControlViewPager pager = main.findViewById(R.id.main_pager);
    AppHarness.waitFor("the author page", () -> !pager.isLocked());
    pager.setCurrentItem(1);
    // On the author page, back only moves the pager to page 0 and does not warn or finish.
    main.onBackPressed();
    assertEquals(0, pager.getCurrentItem());

    main.onBackPressed();
    assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    assertFalse(main.isFinishing());
    // A second press more than 2 s later only warns again.
    AppHarness.settle(2100);
    main.onBackPressed();
    assertFalse(main.isFinishing());
    // This press follows the previous warning within the 2 s window, so the activity finishes.
    main.onBackPressed();
    assertTrue(main.isFinishing());
  }
}
