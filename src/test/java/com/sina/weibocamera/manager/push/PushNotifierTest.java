/*
 * Covers the push channel end to end against the stub push server. The client id kept by the push
 * library is looked up with pushtag/show to read its tags: the version, uid and lastAccess, and
 * the uid set by signing in and out. Pushed messages become notifications in the app's channel,
 * and tapping one starts the screen for its weibocamera link. The second test shows which messages
 * are dropped and that updateIds moves the tags to a new client id.
 */
package com.sina.weibocamera.manager.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.sina.push.utils.PreferenceUtil;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {

  @Test
  public void channelTagsSignInAndAMessageThatOpensItsScreen() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The app opened the channel at start: the push server has the client id with all its tags.
    String show = "pushtag/show?clientId=" + PreferenceUtil.getInstance(app).getGdid();
    // The tags reach the server some time after start, so the lookup is repeated until its
    // response has data.
    AppHarness.waitFor("the client's tags", () -> AppHarness.server(show, null).has("data"));
    JsonObject tags = AppHarness.server(show, null).getAsJsonObject("data");
    assertEquals("1.0.0", tags.getAsJsonArray("version").get(0).getAsString());
    assertTrue(tags.has("uid") && tags.has("lastAccess"));

    // A push message becomes a notification in the app's channel.
    AppHarness.push("新话题", "快来参加", "weibocamera://topic?tid=1");
    Notification notification = waitForNotification(app, "新话题");
    assertEquals("快来参加", notification.extras.getString(Notification.EXTRA_TEXT));
    // The channel id is the app's name string.
    assertEquals(app.getString(R.string.app_name), notification.getChannelId());

    // Tapping it opens the link's screen.
    notification.contentIntent.send();
    // waitFor's result is the intent the tap started, once there is one.
    Intent opened = AppHarness.waitFor("the tap", () -> shadowOf(app).getNextStartedActivity());
    // The started intent is replayed into a built TopicActivity, since Robolectric does not launch
    // it itself.
    Activity topic = Robolectric.buildActivity(TopicActivity.class, opened).setup().get();
    AppHarness.waitFor("the topic", () -> AppHarness.texts(topic).contains("晒出你的夏天"));

    // Signing in and out sets the uid tag.
    AppHarness.signInThroughApp(topic);
    AppHarness.waitFor("the uid tag", () -> "1001".equals(uid(show)));
    UserSession.logout();
    // After logout the uid tag goes back to "0".
    AppHarness.waitFor("the uid tag reset", () -> "0".equals(uid(show)));
  }

  @Test
  public void onlyMessagesWithAnAppLinkShowAndANewClientIdReplacesTheOld() {
    Application app = RuntimeEnvironment.getApplication();
    // Of the first three, the first has a link that is not an app link, the second an app link
    // with empty title and text, and the third no link. The last has a null title but text.
    AppHarness.push("网页", "不是应用的链接", "http://localhost/");
    AppHarness.push("", "", "weibocamera://topic?tid=2");
    AppHarness.push("没有链接", null, null);
    AppHarness.push(null, "最后一条", "weibocamera://profile?uid=1002");
    // The last one shows, with the app's name for a title, and nothing before it.
    waitForNotification(app, app.getString(R.string.app_name));
    // Only one notification exists in all.
    assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());

    String old = "pushtag/show?clientId=" + PreferenceUtil.getInstance(app).getGdid();
    AppHarness.waitFor("the client", () -> AppHarness.server(old, null).has("data"));
    // nanoTime makes the id unique, so tags from an earlier run cannot satisfy the wait.
    String renewed = "renewed" + System.nanoTime();
    PushTagManager.getInstance().updateIds(renewed, null);
    // The new id must be known and the old one gone, which shows the tags were replaced rather
    // than copied.
    AppHarness.waitFor("the new client id", () -> AppHarness.server("pushtag/show?clientId=" + renewed, null)
        .has("data") && !AppHarness.server(old, null).has("data"));
  }

  private static Notification waitForNotification(Application app, String title) {
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    return AppHarness.waitFor("the notification " + title, () -> {
      Notification found = null;
      // Scans every notification and keeps the last one with the title; it returns null until one
      // exists, which keeps waitFor retrying.
      for (Notification n : shadowOf(manager).getAllNotifications()) {
        if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
          found = n;
        }
      }
      return found;
    });
  }

  private static String uid(String show) {
    // The first element of the client's uid tag array.
    return AppHarness.server(show, null).getAsJsonObject("data").getAsJsonArray("uid").get(0).getAsString();
  }
}
