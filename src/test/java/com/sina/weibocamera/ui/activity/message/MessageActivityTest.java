/*
 * Robolectric tests of the message list. openMessages signs in through the app's own flow,
 * switches to the profile tab and taps the toolbar's more button to reach MessageActivity. The
 * tests then find rows by their text and check the intents their taps start. A separate test
 * builds the activity offline with the server unreachable, expects the network error text, and
 * restores the API service afterwards.
 */
package com.sina.weibocamera.ui.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.user.ProfileFragment;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

  @Test
  public void messagesShowAndOpenTheirLinks() {
    Activity messages = openMessages();
    RecyclerView list = messages.findViewById(R.id.recycler_view);
    AppHarness.waitFor("the messages", () -> AppHarness.row(list, "旅行的鱼 发布了新视频") != null);
    View topic = AppHarness.row(list, "新话题 #夏天# 上线了，快来参加");
    assertTrue(AppHarness.texts(topic).contains("旅行的鱼"));
    assertEquals(View.VISIBLE, topic.findViewById(R.id.message_topic_btn).getVisibility());

    AppHarness.row(list, "旅行的鱼 发布了新视频").performClick();
    Intent feed = shadowOf(messages).getNextStartedActivity();
    assertEquals(VideoListActivity.class.getName(), feed.getComponent().getClassName());
    // The feed message's id reaches VideoListActivity as the key_feed_id extra.
    assertEquals("4001", feed.getStringExtra("key_feed_id"));

    // A link that neither the app nor another app opens: the tap does nothing.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    AppHarness.row(list, "夏日活动开始了").performClick();
    assertFalse(messages.isFinishing());
  }

  @Test
  public void aFirstLoadThatFailsOfflineShowsTheNetworkError() throws Exception {
    AppHarness.signIn("1001");
    AppHarness.network(-1);
    AppHarness.serverUnreachable();
    try {
      Activity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
      AppHarness.waitFor("the network error", () -> AppHarness.texts(messages).contains("网络不给力，点击重试"));
    } finally {
      // In finally so the API service is set up again even when the wait fails, keeping later
      // tests from starting with the unreachable server.
      ApiHolder.init();
    }
  }

  /** Signs in and opens the messages from the own profile's toolbar, as a user does. */
  static Activity openMessages() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    AppHarness.signInThroughApp(main);
    AppHarness.waitFor("the main page", () -> main.findViewById(R.id.home_bottom_profile) != null);
    main.findViewById(R.id.home_bottom_profile).performClick();
    AppHarness.settle(500);
    // Intents started on the way to the profile are cleared, so the next started activity is the
    // one the more button starts.
    shadowOf(main).clearNextStartedActivities();
    View button = AppHarness.fragment(main, ProfileFragment.class).getView().findViewById(R.id.toolbar_more);
    // The message badge, once shown, wraps the button in a frame of the same id.
    (button instanceof ViewGroup ? ((ViewGroup) button).getChildAt(0) : button).performClick();
    return AppHarness.follow(main);
  }
}
