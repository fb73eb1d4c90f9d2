/*
 * Drives the main activity under Robolectric to the profile tab and checks what the profile
 * fragment shows against the test server's own answers. openProfile signs in, builds MainActivity,
 * taps the bottom profile button and returns the fragment's view. It also stores the activity in
 * main, which the tests use to read which screen a tap started. The first test compares the header
 * text, the row counts of both lists and the notice badge with server data. The second checks that
 * the no-video guide goes away after one tap and stays gone.
 */
package com.sina.weibocamera.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.manager.NoticeManager;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.message.MessageActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsActivity;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFragmentTest {

  /**
   * Set by openProfile, so each test must call it before it reads main.
   */
  private MainActivity main;

  /** Signs the user in, starts the app and taps the profile tab: the profile's view. */
  private View openProfile(String uid) {
    AppHarness.signIn(uid);
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The bottom button is clicked only after this wait, because a lookup made before the page is
    // built gives null and the click would throw.
    AppHarness.waitFor("the main page", () -> main.findViewById(R.id.home_bottom_profile) != null);
    main.findViewById(R.id.home_bottom_profile).performClick();
    return AppHarness.fragment(main, ProfileFragment.class).getView();
  }

  @Test
  public void profileTabShowsTheUserTabsBadgeAndButtons() {
    // The fan is created before sign-in so that the notice fetch below has a new fan to report;
    // the returned value is sent with the destroy request at the end, which removes the follow and
    // leaves the server as other tests expect it.
    String fan = AppHarness.newFan("1005");
    View view = openProfile("1001");
    RecyclerView videos = view.findViewById(R.id.video_recycler_view);
    RecyclerView images = view.findViewById(R.id.image_recycler_view);
    // Expected values come from the same server queries the screen uses, so the test follows
    // whatever data the server holds rather than fixed numbers.
    JsonObject user = AppHarness.server("user/show?ouid=1001", null).getAsJsonObject("data").getAsJsonObject("user");
    int videoCount = AppHarness.statuses("user/show?ouid=1001&feature=248", null).size();
    int imageCount = AppHarness.statuses("user/show?ouid=1001&feature=7", null).size();
    // The rows are indexed by the server's list size, so only an equal child count ends the wait.
    AppHarness.waitFor("the videos", () -> videos.getChildCount() == videoCount);
    assertEquals("小橙", AppHarness.text(view, R.id.user_header_name));
    assertEquals(user.get("friends_count").getAsString(), AppHarness.text(view, R.id.user_header_follow_count));
    assertEquals(user.get("followers_count").getAsString(), AppHarness.text(view, R.id.user_header_fan_count));
    ((TabLayout) view.findViewById(R.id.user_tab)).getTabAt(1).select();
    // Selecting the tab at index 1 is what fills the picture list that this wait checks.
    AppHarness.waitFor("the pictures", () -> images.getChildCount() == imageCount);

    // Zeroing the count first means any badge that appears can only come from this fetch, which
    // should report the fan added above.
    NoticeManager.instance.getNotices().newFansNum = 0;
    NoticeManager.instance.fetchNotices();
    // The badge wraps the message button in a frame that takes over its id.
    AppHarness.waitFor("the badge", () -> view.findViewById(R.id.toolbar_more) instanceof ViewGroup
        && AppHarness.shows(view.findViewById(R.id.toolbar_more), 0xFFFF5F5F));
    // Both taps act on the same profile view in turn: the navigation button must start settings,
    // then the wrapped message button must start the message screen.
    view.findViewById(R.id.toolbar_navigation).performClick();
    AppHarness.started(main, SettingsActivity.class);
    ((ViewGroup) view.findViewById(R.id.toolbar_more)).getChildAt(0).performClick();
    AppHarness.started(main, MessageActivity.class);
    // Removes the follow made at the start, with the fan's value as the caller.
    AppHarness.server("friendships/destroy?ouid=1001", fan);
  }

  @Test
  public void noVideoGuideShowsOnceAndOpensTheCamera() {
    // The test depends on user 1007 being one for whom the guide appears.
    View view = openProfile("1007");
    AppHarness.waitFor("the guide", () -> view.findViewById(R.id.profile_guide_image) != null);
    view.findViewById(R.id.profile_guide_image).performClick();
    // The camera must be started with key_no_select_bar set to true; a missing extra reads as
    // false and fails this check.
    assertTrue(AppHarness.started(main, CameraActivity.class).getBooleanExtra("key_no_select_bar", false));
    assertNull(view.findViewById(R.id.profile_guide_image));
    // A second tap on the profile tab followed by a settle checks that the guide is not added back
    // once it has been dismissed.
    main.findViewById(R.id.home_bottom_profile).performClick();
    AppHarness.settle(1000);
    assertNull(view.findViewById(R.id.profile_guide_image));
  }
}
