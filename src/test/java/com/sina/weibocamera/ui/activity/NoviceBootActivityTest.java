/*
 * Walks NoviceBootActivity's first-run guides. The first test launches MainActivity on a fresh
 * install, follows it into the guide and taps through two pages. It then checks that a second
 * launch, once its feed has loaded, starts no guide. The second test opens each guide type
 * directly from a blank host activity through jumpActivity, then checks its tip text and which tap
 * finishes it.
 */
package com.sina.weibocamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.utils.CommentSettings;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J4: the first-run guides. */
@RunWith(RobolectricTestRunner.class)
public class NoviceBootActivityTest {

  private static Activity next(Activity from) {
    // follow gives the screen started from the given one, or null if none, so waitFor retries
    // until one appears.
    return AppHarness.waitFor("the next screen", () -> AppHarness.follow(from));
  }

  private static Activity guide(int type) {
    // A blank activity whose only role is to call jumpActivity.
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    NoviceBootActivity.jumpActivity(host, type);
    // Followed at once, without waiting, as jumpActivity starts the guide directly.
    return AppHarness.follow(host);
  }

  @Test
  public void firstRunGuideShowsOnce() {
    MainActivity main = AppHarness.launch(MainActivity.class);
    Activity guide = next(main);
    assertTrue(guide instanceof NoviceBootActivity);
    assertTrue(AppHarness.texts(guide).contains("点这里拍摄你的第一个视频"));
    // Full-screen mode: the shooting tip, then the swipe tip, then the feed.
    guide.findViewById(R.id.first_page).performClick();
    assertTrue(AppHarness.texts(guide).contains("上滑看下一个视频"));
    guide.findViewById(R.id.second_page).performClick();
    assertTrue(guide.isFinishing());

    MainActivity again = AppHarness.launch(MainActivity.class);
    // Waiting until player 1 has a data source shows the main screen has finished starting. The
    // extra second lets a late guide start if one was going to.
    AppHarness.waitFor("the feed", () -> again.getVideoPlayer(1).getDataSource() != null);
    AppHarness.settle(1000);
    assertNull(AppHarness.follow(again));
  }

  @Test
  public void eachGuideShowsItsTipAndCloses() {
    // In list mode the first guide closes after its first page.
    CommentSettings.setRecommendMode(0);
    Activity install = guide(NoviceBootActivity.FIRST_INSTALL_GUIDE);
    install.findViewById(R.id.first_page).performClick();
    assertTrue(install.isFinishing());

    Activity swipe = guide(NoviceBootActivity.FIRST_INSTALL_GUIDE_2);
    // The second guide hides the first page and opens on the swipe tip.
    assertEquals(View.GONE, swipe.findViewById(R.id.first_page).getVisibility());
    assertTrue(AppHarness.texts(swipe).contains("上滑看下一个视频"));

    Activity story = guide(NoviceBootActivity.FIRST_SHOW_STORY);
    assertTrue(AppHarness.texts(story).contains("故事24小时即焚"));
    // The story guide stays open until its root is tapped.
    assertFalse(story.isFinishing());
    story.findViewById(R.id.main_root).performClick();
    assertTrue(story.isFinishing());

    Activity detail = guide(NoviceBootActivity.FIRST_STORY_DETAIL);
    assertTrue(AppHarness.texts(detail).contains("点右侧看下一段"));
    detail.findViewById(R.id.main_root).performClick();
    assertTrue(detail.isFinishing());
  }
}
