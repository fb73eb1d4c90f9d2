/*
 * Robolectric tests of the splash screen's ad, which check what it shows, how long it stays, and
 * which screen a tap or skip opens. A setup step first has SplashAdManager fetch the ad and waits
 * until its file is cached. Each test then launches SplashActivity through a launcher intent.
 * Video ads are built locally by videoAd, which places a sample video at the ad's temp path.
 * launch(Advertise) posts such an ad on the event bus right after the activity is created, so it
 * arrives before any server answer, and tap combines the two to check where each target kind
 * leads.
 */
package com.sina.weibocamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.manager.SplashAdManager;
import com.sina.weibocamera.model.entity.Advertise;
import com.sina.weibocamera.model.entity.Resource;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.weibo.balloonfish.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2: the splash ad from ads/list (type 1), its show time, skip and a tap on it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

  /**
   * Runs before each test, so every launch below finds the singleton manager holding an ad whose
   * download is already in cache.
   */
  @Before
  public void adIsDownloaded() {
    // As after an earlier start: the ad is cached, so it shows even when the answer comes late.
    SplashAdManager.instance.requestSplashAd();
    // getSplashAd is checked for null before its download entity is read, since the request may
    // not have answered on the first check.
    AppHarness.waitFor("the ad's file", () -> SplashAdManager.instance.getSplashAd() != null
        && SplashAdManager.instance.getSplashAd().getFlashAdDownloadEntity().haveCache());
  }

  /**
   * Uses the same action and category as a launcher start, and setup drives the activity through
   * create, start and resume before it is returned.
   */
  private SplashActivity launch() {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
  }

  /** A video ad as SplashAdManager posts it once its file is downloaded. */
  private static Advertise videoAd(int targetType, String targetData) throws Exception {
    Advertise ad = new Advertise();
    ad.type = Advertise.TYPE_VIDEO;
    ad.targetType = targetType;
    ad.targetData = targetData;
    // A start of "0" and an end of Long.MAX_VALUE keep the ad inside its show window whatever the
    // clock reads.
    ad.startTime = "0";
    ad.endTime = String.valueOf(Long.MAX_VALUE);
    ad.resource = new ArrayList<>();
    // The resource and its url are set before getFlashAdDownloadEntity is called below, whose temp
    // path is where the sample video is placed.
    ad.resource.add(new Resource());
    ad.resource.get(0).url = "http://localhost/splash.mp4";
    File file = new File(ad.getFlashAdDownloadEntity().getTmpPath());
    // Files.copy without options throws FileAlreadyExistsException, so the copy is skipped when an
    // earlier call already placed the file; later calls reuse it.
    if (!file.exists()) {
      Files.copy(new File("stubs/media/video1.mp4").toPath(), file.toPath());
    }
    return ad;
  }

  /** Launches the splash with this ad arriving first, as soon as the screen is created. */
  private SplashActivity launch(Advertise ad) {
    Application app = RuntimeEnvironment.getApplication();
    // A dynamic proxy implements every lifecycle callback with one handler, so only
    // onActivityPostCreated needs code; it posts the ad just after SplashActivity's onCreate,
    // ahead of any server result.
    ActivityLifecycleCallbacks first = (ActivityLifecycleCallbacks) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {ActivityLifecycleCallbacks.class}, (p, m, a) -> {
          if (m.getName().equals("onActivityPostCreated")) {
            EventBusUtils.post(ad);
          }
          // Other callbacks return null, which their void returns allow; equals answers by
          // identity because unregistering looks the proxy up by equals, and a null there would
          // fail unboxing to boolean.
          return m.getName().equals("equals") ? p == a[0] : null;
        });
    app.registerActivityLifecycleCallbacks(first);
    SplashActivity splash = launch();
    // Unregistered right after launch so the ad is posted only for this splash, not for the
    // screens a later tap opens.
    app.unregisterActivityLifecycleCallbacks(first);
    return splash;
  }

  /** Shows a video ad with the given target and taps it; returns the screen it opens. */
  private Activity tap(int targetType, String targetData) throws Exception {
    // A short settle lets the posted ad take effect before the start_video view is clicked.
    SplashActivity splash = launch(videoAd(targetType, targetData));
    AppHarness.settle(100);
    splash.findViewById(R.id.start_video).performClick();
    assertTrue(splash.isFinishing());
    return AppHarness.follow(splash);
  }

  /**
   * True only for VISIBLE; both INVISIBLE and GONE count as not shown.
   */
  private static boolean shows(SplashActivity splash, int id) {
    return splash.findViewById(id).getVisibility() == View.VISIBLE;
  }

  /**
   * Relies on the ad cached in setup: the image must get a drawable and the skip button must
   * appear before the tap, which has to finish the splash and open TopicActivity with KEY_GO_HOME
   * set.
   */
  @Test
  public void serverAdShowsAndTapOpensItsTopic() {
    SplashActivity splash = launch();
    AppHarness.waitFor("the ad", () -> shows(splash, R.id.start_ad_image));
    ImageView image = splash.findViewById(R.id.start_ad_image);
    assertNotNull(image.getDrawable());
    AppHarness.waitFor("the skip button", () -> shows(splash, R.id.start_skip));

    image.performClick();
    assertTrue(splash.isFinishing());
    TopicActivity topic = (TopicActivity) AppHarness.follow(splash);
    assertTrue(topic.getIntent().getBooleanExtra(TopicActivity.KEY_GO_HOME, false));
    AppHarness.waitFor("the topic", () -> AppHarness.texts(topic).contains("晒出你的夏天"));
  }

  @Test
  public void tapOpensEachKindOfTarget() throws Exception {
    // Each target is tried on a fresh splash: a feed id under TARGET_VIDEO opens a feed, a scheme
    // link under the same type resolves to UserActivity, and TARGET_H5 opens SimpleWebViewActivity
    // loading exactly the given url.
    Activity feed = tap(Advertise.TARGET_VIDEO, "4002");
    AppHarness.waitFor("the feed", () -> AppHarness.texts(feed).contains("我家的猫"));

    Activity link = tap(Advertise.TARGET_VIDEO, "weibocamera://profile?uid=1003");
    assertEquals(UserActivity.class, link.getClass());

    Activity page = tap(Advertise.TARGET_H5, "http://localhost/topic/page?tid=1");
    assertEquals(SimpleWebViewActivity.class, page.getClass());
    assertEquals("http://localhost/topic/page?tid=1",
        shadowOf((WebView) page.findViewById(R.id.simple_webview_webview)).getLastLoadedUrl());
  }

  @Test
  public void anAdOfAKindItCannotShowLeavesAtOnce() throws Exception {
    Advertise ad = videoAd(Advertise.TARGET_VIDEO, "");
    // The type is changed after videoAd so the video file is still in place; the splash cannot
    // show this type and must finish without any tap.
    ad.type = 3;
    SplashActivity splash = launch(ad);
    AppHarness.waitFor("the main screen", splash::isFinishing);
  }

  @Test
  public void adStaysForItsTimeUnlessSkipped() throws Exception {
    // An image ad stays 3 s, then the main screen follows.
    SplashActivity splash = launch();
    AppHarness.waitFor("the ad", () -> shows(splash, R.id.start_ad_image));
    // Timing is read from SystemClock.uptimeMillis, which follows Robolectric's clock rather than
    // wall time.
    long shown = SystemClock.uptimeMillis();
    AppHarness.waitFor("the main screen", splash::isFinishing);
    long stayed = SystemClock.uptimeMillis() - shown;
    // For the image ad's 3 s, anything from 2900 up to 3499 ms passes; shorter means an early
    // leave, longer a missed timer.
    assertTrue("stayed " + stayed, stayed >= 2900 && stayed < 3500);
    assertEquals(MainActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

    // Skip leaves at once.
    SplashActivity skipped = launch();
    // A second splash shows the cached ad again, and clicking skip must finish at once and start
    // MainActivity without waiting out the 3 s.
    AppHarness.waitFor("the skip button", () -> shows(skipped, R.id.start_skip));
    skipped.findViewById(R.id.start_skip).performClick();
    assertTrue(skipped.isFinishing());
    assertEquals(MainActivity.class.getName(),
        shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());

    // A downloaded video ad plays to its end (3 s here, before its 5 s limit), then main follows.
    shown = SystemClock.uptimeMillis();
    SplashActivity video = launch(videoAd(Advertise.TARGET_VIDEO, ""));
    assertTrue(shows(video, R.id.start_video));
    AppHarness.waitFor("the main screen", video::isFinishing);
    stayed = SystemClock.uptimeMillis() - shown;
    assertTrue("stayed " + stayed, stayed >= 2900 && stayed < 4000);
  }
}
