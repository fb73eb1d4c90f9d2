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
import com.sina.push.PushManager;
import com.sina.push.response.PushDataPacket;
import com.sina.push.utils.PreferenceUtil;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.ServerCalls;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.WeiboLoginHelper;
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
    AppHarness.waitFor("the client's tags", () -> ServerCalls.get(show, null).has("data"));
    JsonObject tags = ServerCalls.get(show, null).getAsJsonObject("data");
    assertEquals("1.0.0", tags.getAsJsonArray("version").get(0).getAsString());
    assertTrue(tags.has("uid") && tags.has("lastAccess"));

    // A push message becomes a notification in the app's channel.
    push(app, "新话题", "快来参加", "weibocamera://topic?tid=1");
    Notification notification = waitForNotification(app, "新话题");
    assertEquals("快来参加", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(app.getString(R.string.app_name), notification.getChannelId());

    // Tapping it opens the link's screen.
    notification.contentIntent.send();
    Intent[] opened = {null};
    AppHarness.waitFor("the tap", () -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
    Activity topic = Robolectric.buildActivity(TopicActivity.class, opened[0]).setup().get();
    AppHarness.waitFor("the topic", () -> AppHarness.texts(topic).contains("晒出你的夏天"));

    // Signing in and out sets the uid tag.
    new WeiboLoginHelper(topic).login(null);
    AppHarness.waitFor("the uid tag", () -> "1001".equals(uid(show)));
    UserSession.logout();
    AppHarness.waitFor("the uid tag reset", () -> "0".equals(uid(show)));
  }

  @Test
  public void onlyMessagesWithAnAppLinkShowAndANewClientIdReplacesTheOld() {
    Application app = RuntimeEnvironment.getApplication();
    push(app, "网页", "不是应用的链接", "http://localhost/");
    push(app, "", "", "weibocamera://topic?tid=2");
    JsonObject noLink = new JsonObject();
    noLink.addProperty("title", "没有链接");
    send(app, noLink);
    push(app, null, "最后一条", "weibocamera://profile?uid=1002");
    // The last one shows, with the app's name for a title, and nothing before it.
    waitForNotification(app, app.getString(R.string.app_name));
    assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());

    String old = "pushtag/show?clientId=" + PreferenceUtil.getInstance(app).getGdid();
    AppHarness.waitFor("the client", () -> ServerCalls.get(old, null).has("data"));
    String renewed = "renewed" + System.nanoTime();
    PushTagManager.getInstance().updateIds(renewed, null);
    AppHarness.waitFor("the new client id", () -> ServerCalls.get("pushtag/show?clientId=" + renewed, null)
        .has("data") && !ServerCalls.get(old, null).has("data"));
  }

  /** What the push service delivers for a message with this title, content and link. */
  private static void push(Application app, String title, String content, String link) {
    JsonObject message = new JsonObject();
    message.addProperty("title", title);
    message.addProperty("content", content);
    JsonObject scheme = new JsonObject();
    scheme.addProperty("scheme", link);
    message.add("weibocamera", scheme);
    send(app, message);
  }

  private static void send(Application app, JsonObject message) {
    JsonObject packet = new JsonObject();
    packet.addProperty("extra", message.toString());
    app.sendBroadcast(new Intent(PushManager.ACTION_MESSAGE).setPackage(app.getPackageName())
        .putExtra("action", 10001).putExtra("KEY_MSG_MPS_PUSH_DATA", new PushDataPacket(packet.toString())));
  }

  private static Notification waitForNotification(Application app, String title) {
    NotificationManager manager = app.getSystemService(NotificationManager.class);
    Notification[] found = {null};
    AppHarness.waitFor("the notification " + title, () -> {
      for (Notification n : shadowOf(manager).getAllNotifications()) {
        if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
          found[0] = n;
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  private static String uid(String show) {
    return ServerCalls.get(show, null).getAsJsonObject("data").getAsJsonArray("uid").get(0).getAsString();
  }
}
