/*
 * Checks how weibocamera links travel from a push message to a screen. tap pushes a link, takes
 * the newest posted notification, checks its title, sends its content intent and returns the
 * intent of the activity it started. push alone serves a link that should post nothing. The first
 * test walks each known host and the extra it must carry; the second checks that a link with no
 * host is neither handled nor turned into an intent.
 */
package com.sina.weibocamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.model.entity.Topic;
import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;
import com.sina.weibocamera.ui.activity.SplashActivity;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchemeUtilsTest {

  /**
   * The application context serves both the notification service and the record of started
   * activities read in tap.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void pushLinksOpenFromTheNotification() throws Exception {
    Intent profile = tap("weibocamera://profile?uid=1002", UserActivity.class);
    // Each host turns its query parameter into a different extra: uid into a User's id, feedid
    // into a string, tid into a Topic with a numeric tid, and the h5 address into a URL after
    // percent-decoding.
    assertEquals("1002", ((User) profile.getSerializableExtra("key_user")).id);
    assertEquals("4001", tap("weibocamera://feed?feedid=4001", VideoListActivity.class)
        .getStringExtra("key_feed_id"));
    assertEquals(1, ((Topic) tap("weibocamera://topic?tid=1", TopicActivity.class)
        .getSerializableExtra("key_topic")).tid);
    assertEquals("http://localhost/about", tap("weibocamera://h5?address=http%3A%2F%2Flocalhost%2Fabout",
        SimpleWebViewActivity.class).getStringExtra("key_url"));
    // startapp only needs to open the splash screen; no extra is checked.
    tap("weibocamera://startapp", SplashActivity.class);
    // A link that no screen answers to in a notification shows none.
    int shown = notifications().getActiveNotifications().length;
    // The count is taken just before this push, so notifications left by earlier taps don't affect
    // the comparison.
    push("weibocamera://takephoto");
    assertEquals(shown, notifications().getActiveNotifications().length);
  }

  @Test
  public void aLinkWithoutAHostOpensNothing() {
    // Uri.parse reads a scheme with no slashes as an opaque URI, which has no host, so both entry
    // points must refuse it.
    assertFalse(SchemeUtils.handleUri(app, Uri.parse("weibocamera:profile?uid=1002")));
    assertNull(SchemeUtils.buildIntent(app, "weibocamera:profile?uid=1002"));
  }

  /** Pushes a message with the link, taps its notification and returns the screen it opened. */
  private Intent tap(String link, Class<?> screen) throws Exception {
    push(link);
    StatusBarNotification latest = null;
    for (StatusBarNotification posted : notifications().getActiveNotifications()) {
      // The highest id is taken as the notification just posted, so the test depends on each push
      // getting a larger id.
      latest = latest == null || posted.getId() > latest.getId() ? posted : latest;
    }
    // If nothing was posted, latest is still null here and this line throws, which fails the test.
    Notification shown = latest.getNotification();
    assertEquals("新消息", shown.extras.getString(Notification.EXTRA_TITLE));
    // send fires the PendingIntent as a tap on the notification would; it can throw
    // CanceledException, hence throws Exception on tap.
    shown.contentIntent.send();
    // The settle gives the app time to start the activity before the shadow is asked for it.
    AppHarness.settle(100);
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(screen.getName(), opened.getComponent().getClassName());
    return opened;
  }

  /** What the push service delivers to the app for a message carrying this link. */
  private static void push(String link) {
    AppHarness.push("新消息", link, link);
    AppHarness.settle(100);
  }

  private NotificationManager notifications() {
    return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  }
}
