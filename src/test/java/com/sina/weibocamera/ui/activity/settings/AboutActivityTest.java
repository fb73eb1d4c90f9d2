/*
 * Checks the About screen's version label and its rating button in two package-manager states.
 * With checkActivities(true), a start that nothing resolves fails, so the first tap, with no store
 * registered, must end in the no_app_store toast. After a resolver is registered for the market
 * details intent, the second tap must start an activity carrying exactly that URI.
 */
package com.sina.weibocamera.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sina.weibocamera.AppHarness;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

  @Test
  public void showsTheVersionAndOpensTheStoreOrSaysThereIsNone() {
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    assertEquals("版本：1.0.0", AppHarness.text(about, R.id.version));
    shadowOf(about.getApplication()).checkActivities(true);
    about.findViewById(R.id.score).performClick();
    assertEquals(about.getString(R.string.no_app_store), AppHarness.toast());
    Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.photocam"));
    ResolveInfo app = new ResolveInfo();
    app.activityInfo = new android.content.pm.ActivityInfo();
    app.activityInfo.packageName = "store";
    app.activityInfo.name = "store.Details";
    shadowOf(about.getPackageManager()).addResolveInfoForIntent(store, app);
    about.findViewById(R.id.score).performClick();
    // Only the data URI is compared, so the intent's action and flags are left free.
    assertEquals(store.getData(), shadowOf(about).getNextStartedActivity().getData());
  }
}
