/*
 * Exercises NoticeManager's unread counts. The first test signs in through MainActivity and gets a
 * new follower on the stub server. It sends the screen to the background and back so polling
 * restarts, then expects the message button to show new fans plus interactions and the profile
 * toolbar to show a red badge. The second test stops polling and calls fetchNotices directly while
 * counting the NoticeNumbers events posted on the EventBus.
 */
package com.sina.weibocamera.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.model.entity.NoticeNumbers;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.user.ProfileFragment;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeManagerTest {

  /**
   * Filled by onNotices while this test is registered on the EventBus; only the second test reads
   * it.
   */
  private final List<NoticeNumbers> posted = new ArrayList<>();

  @Test
  public void pollingInFrontUpdatesTheBadges() {
    ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = screen.get();
    AppHarness.signInThroughApp(main);
    AppHarness.waitFor("the main page", () -> main.findViewById(R.id.home_bottom_message) != null);
    // Someone new follows the user; the app goes to the background and comes back, which starts
    // the polling again.
    String fan = AppHarness.newFan("1003");
    // Stopping and then restarting the controller is what restarts polling, so the next fetch sees
    // the new fan.
    screen.pause().stop();
    screen.restart().resume();
    // The expected count is read from the same endpoint with the signed-in session rather than
    // fixed. For example, 1 new fan and 2 interactions must show as "3".
    JsonObject news = AppHarness.server("notice/news", UserSession.getSessionId()).getAsJsonObject("data");
    int fans = news.get("new_fans_num").getAsInt();
    String sum = String.valueOf(fans + news.get("interaction_num").getAsInt());
    TextView count = main.findViewById(R.id.home_bottom_message);
    AppHarness.waitFor("the message count", () -> count.isShown() && sum.contentEquals(count.getText()));

    main.findViewById(R.id.home_bottom_profile).performClick();
    AppHarness.settle(500);
    // The badge is drawn over the messages button, in its colour.
    View badge = ((ViewGroup) AppHarness.fragment(main, ProfileFragment.class).getView()
        .findViewById(R.id.toolbar_more)).getChildAt(1);
    assertTrue(AppHarness.shows(badge, 0xFFFF5F5F));
    assertTrue(fans > 0);
    // The new fan unfollows user 1001 so later tests start from the seeded follower list.
    AppHarness.server("friendships/destroy?ouid=1001", fan);
  }

  @Test
  public void onlyChangedCountsArePostedAndOnlyWhenSignedIn() {
    // The app is in the background: only the fetches below run.
    NoticeManager.instance.stopPolling();
    // Registration comes before the first fetch so that any post, even one while signed out, would
    // be counted.
    EventBus.getDefault().register(this);
    NoticeManager.instance.fetchNotices();
    AppHarness.settle(500);
    // Signed out, the fetch posts nothing within the 500 ms settle.
    assertEquals(0, posted.size());

    AppHarness.signIn("1001");
    // A count of -1 cannot match what the server returns, so the next fetch is a change and posts
    // once. The repeated fetch then brings identical counts and must post nothing.
    NoticeManager.instance.getNotices().newFansNum = -1;
    NoticeManager.instance.fetchNotices();
    AppHarness.waitFor("the counts", () -> posted.size() == 1);
    NoticeManager.instance.fetchNotices();
    AppHarness.settle(500);
    assertEquals(1, posted.size());
    // Unregisters so this instance receives no events from later tests.
    EventBus.getDefault().unregister(this);
  }

  @Subscribe
  public void onNotices(NoticeNumbers numbers) {
    posted.add(numbers);
  }
}
