/*
 * Checks how SchemeActivity routes weibocamera links. Profile, feed, topic and web page links must
 * open the matching screen and show its seeded text. For startapp, takephoto and unknown hosts,
 * the screens SchemeActivity starts before it finishes are listed in order. The web page test
 * starts a download that no app can take and expects the page to stay open.
 */
package com.sina.weibocamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.camerakit.ui.activity.picture.PictureEditActivity;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

  @Test
  public void linksOpenTheirScreens() {
    assertShows("weibocamera://profile?uid=1002", UserActivity.class, "在路上");
    assertShows("weibocamera://feed?feedid=4001", VideoListActivity.class, "周末去海边");
    assertShows("weibocamera://topic?tid=1", TopicActivity.class, "晒出你的夏天");
    // The page address is URL-encoded in the address parameter.
    assertShows("weibocamera://h5?address=http%3A%2F%2Flocalhost%2Fabout&title=关于",
        SimpleWebViewActivity.class, "关于");
    assertEquals(names(SplashActivity.class), open("weibocamera://startapp"));
    // takephoto opens the main screen and then the camera on top of it.
    assertEquals(names(MainActivity.class, CameraActivity.class), open("weibocamera://takephoto"));
    // With isprocess=1 it goes straight to picture editing, without the main screen.
    assertEquals(names(PictureEditActivity.class), open("weibocamera://takephoto?isprocess=1"));
    // A link the app has no screen for starts the app instead.
    assertEquals(names(SplashActivity.class), open("weibocamera://nowhere"));
  }

  @Test
  public void aDownloadNoAppTakesLeavesThePageOpen() {
    Activity page = AppHarness.link("weibocamera://h5?address=http%3A%2F%2Flocalhost%2Fabout&title=关于");
    // From here startActivity throws ActivityNotFoundException when nothing resolves the intent,
    // so the apk download has no app to take it.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    WebView web = page.findViewById(R.id.simple_webview_webview);
    // Calls the listener as the WebView would, with url, user agent, content disposition, mime
    // type and length.
    shadowOf(web).getDownloadListener().onDownloadStart("http://localhost/app.apk", "", "", "application/octet-stream", 1);
    assertFalse(page.isFinishing());
  }

  /** Opens the link as the system does and returns the screens it started, in order. */
  private static List<String> open(String link) {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    Activity scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
    // SchemeActivity finishes itself right after dispatching the link.
    assertTrue(scheme.isFinishing());
    List<String> started = new ArrayList<>();
    for (Intent next; (next = shadowOf(scheme).getNextStartedActivity()) != null; ) {
      // getNextStartedActivity hands back the most recent start first, so inserting at 0 rebuilds
      // the start order.
      started.add(0, next.getComponent().getClassName());
    }
    return started;
  }

  private static void assertShows(String link, Class<? extends Activity> screen, String text) {
    Activity shown = AppHarness.link(link);
    assertEquals(screen, shown.getClass());
    // The seeded text can load after the screen is built, so it is polled.
    AppHarness.waitFor(text, () -> AppHarness.texts(shown).contains(text));
  }

  private static List<String> names(Class<?>... screens) {
    List<String> names = new ArrayList<>();
    for (Class<?> screen : screens) {
      // Full class names, to match getClassName in open's list.
      names.add(screen.getName());
    }
    return names;
  }
}
