/*
 * Tests the prompt asking the user to turn notifications on. Before each test the shadow
 * NotificationManager reports them disabled and earlier dialogs are forgotten; after each,
 * RxJava's scheduler hooks are reset. The first test starts MainActivity twice. The first start
 * only writes the key_need_check record, and the second shows the prompt, whose positive button
 * opens the app's details settings. The second test calls showNotifyDialog through the check
 * helper to show when a prompt is counted and when it appears.
 */
package com.sina.weibocamera.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.settings.AboutActivity;
import com.weibo.balloonfish.R;

import io.reactivex.Flowable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotifyPermissionManagerTest {
  /**
   * The application's NotificationManager; its shadow switches the enabled state that the prompt
   * logic reads.
   */
  private NotificationManager manager;

  @Before
  public void notificationsOff() {
    manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    shadowOf(manager).setNotificationsEnabled(false);
    // Cleared so getLatestAlertDialog only sees dialogs from the current test.
    ShadowAlertDialog.reset();
  }

  @After
  public void ioThreads() {
    // Undoes the io scheduler override the second test installs, so other tests get the normal io
    // threads.
    RxJavaPlugins.reset();
  }

  @Test
  public void secondStartPromptsAndOpensTheSettings() {
    // On Wi-Fi, so that the feed plays without asking.
    AppHarness.network(ConnectivityManager.TYPE_WIFI);
    Robolectric.buildActivity(MainActivity.class).setup().get().finish();
    // Advances the main looper by 2100 ms of fake time so work MainActivity posts with a delay
    // after start can run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    AppHarness.waitFor("the first check", () -> PreferenceUtils.getString("key_need_check") != null);
    AppHarness.settle(100);
    // After the first start the record exists but no dialog has been shown.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    AppHarness.waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(main.getString(R.string.notify_tip_title), shadowOf(prompt).getTitle().toString());
    // The shadow's view is the message TextView; startsWith allows text added after the tip.
    String message = ((TextView) shadowOf(prompt).getView()).getText().toString();
    assertTrue(message.startsWith(main.getString(R.string.notify_tip)));
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // Intents with no action, such as explicit screen launches, are skipped until the settings
    // intent is reached.
    while (settings != null && settings.getAction() == null) {
      settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:com.weibo.balloonfish", settings.getDataString());
  }

  @Test
  public void promptsOncePerVersionOnlyWhileNotificationsAreOff() {
    // One background thread, so a later job on it tells when a check is done.
    RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.single());
    Activity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
    // While notifications are on nothing is counted.
    shadowOf(manager).setNotificationsEnabled(true);
    // With notifications on there is no prompt and the record is never written.
    assertFalse(check(screen));
    assertNull(PreferenceUtils.getString("key_need_check"));
    shadowOf(manager).setNotificationsEnabled(false);

    // A record of another version counts again from one: no prompt now, one on the next check.
    PreferenceUtils.putString("key_need_check", "{\"version\":\"0.9.0\",\"hasCheck\":true,\"count\":2}");
    // The stored record is for version 0.9.0, so counting restarts at one and this first check
    // gives no prompt.
    assertFalse(check(screen));
    assertTrue(check(screen));
    // Once prompted for this version, never again.
    assertFalse(check(screen));
  }

  /** Runs one check; whether it prompted (the prompt is then declined). */
  private static boolean check(Activity screen) {
    // Dialogs from earlier checks are forgotten so a leftover one is not mistaken for a new
    // prompt.
    ShadowAlertDialog.reset();
    NotifyPermissionManager.showNotifyDialog(screen);
    boolean[] done = {false};
    // A trivial Flowable goes through the app's schedulers. On the single io thread its subscriber
    // runs after the check's queued work, so done marks the check as finished.
    Flowable.just(true).compose(RxSchedulers.applySchedulers()).subscribe(after -> done[0] = true);
    AppHarness.waitFor("the check", () -> done[0]);
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    if (prompt != null) {
      // Declining closes the dialog before the next check.
      prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }
    return prompt != null;
  }
}
