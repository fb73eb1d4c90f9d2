/*
 * Follows the app to the background and back through one AboutActivity. Going to the background
 * must broadcast the to-background action and log analytics event 894 with a non-zero active_time.
 * Coming back must broadcast the foreground action, remove the notification shown in between and
 * restart polling until NoticeManager's counts equal the server's. Analytics calls reach a
 * Robolectric shadow of MobclickAgent that records them.
 */
package com.sina.weibocamera.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.model.entity.NoticeNumbers;
import com.sina.weibocamera.ui.activity.settings.AboutActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenStateManagerTest.ShadowMobclickAgent.class)
public class ScreenStateManagerTest {

  /** The analytics service: records the events the app logs. */
  @Implements(MobclickAgent.class)
  public static class ShadowMobclickAgent {
    /**
     * Static and shared by all tests in the run, so it is cleared just before the step it checks.
     * Each entry is the id followed by the map's text, for example "894{active_time=3}".
     */
    static final List<String> events = new ArrayList<>();

    @Implementation
    protected static void onEvent(Context context, String id, Map<String, String> params) {
      // Replaces MobclickAgent.onEvent with this three-argument form, so the event is recorded
      // instead of sent.
      events.add(id + params);
    }
  }

  @Test
  public void backgroundAndBack() {
    Application app = RuntimeEnvironment.getApplication();
    String session = AppHarness.signIn("1005");
    ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
    // Waits 1100 ms in the foreground before leaving, time that the active_time check below
    // expects to see.
    AppHarness.settle(1100);

    // Home pressed: the app goes to the background.
    ShadowMobclickAgent.events.clear();
    shadowOf(app).clearBroadcastIntents();
    screen.pause().stop();
    assertTrue(sent(app, "com.sina.weibocamera.common.action.broadcast_to_background"));
    // Matches event 894 whose params include an active_time starting with a digit from 1 to 9,
    // which rules out zero.
    assertTrue(ShadowMobclickAgent.events.toString().matches(".*894\\{.*active_time=[1-9].*"));

    // Meanwhile someone likes the user's video, and a notification arrives.
    AppHarness.server("like/create?mid=4007", "seed_session_1002");
    NotificationHelper.stance.showNotification("title", "content", null, 1);
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    assertEquals(1, shadowOf(manager).size());

    // Back to the app: notifications go, and polling starts afresh and brings the new counts.
    shadowOf(app).clearBroadcastIntents();
    screen.start().resume();
    assertTrue(sent(app, "com.sina.weibocamera.common.action.broadcast_to_forground"));
    assertEquals(0, shadowOf(manager).size());
    // The expected counts come from the server with this user's session.
    JsonObject counts = AppHarness.server("notice/news", session).getAsJsonObject("data");
    AppHarness.waitFor("the new counts", () -> {
      NoticeNumbers notices = NoticeManager.instance.getNotices();
      return notices.newInteractionNum == counts.get("interaction_num").getAsInt()
          && notices.newFansNum == counts.get("new_fans_num").getAsInt();
    });
    // Removes the like so the seeded data is as before for later tests.
    AppHarness.server("like/destroy?mid=4007", "seed_session_1002");
  }

  /**
   * True if any broadcast sent since the last clearBroadcastIntents has the given action.
   */
  private static boolean sent(Application app, String action) {
    for (Intent intent : shadowOf(app).getBroadcastIntents()) {
      if (action.equals(intent.getAction())) {
        return true;
      }
    }
    return false;
  }
}
