/*
 * Tests StoryListActivity, the story viewer opened from the story bar in MainActivity's start
 * drawer. showBar fills main and bar by signing in through the app, opening the drawer and waiting
 * for five items. open taps a bar row by owner name, skipping polls while the bar refreshes, and
 * waits until the visible page shows that owner. page finds the fragment currently on screen, and
 * swipe and touch build synthetic gestures for the viewer.
 */
package com.sina.weibocamera.ui.activity.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.dialog.ActionSheetDialog;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.story.StoryItemModel;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryListActivityTest {

  /**
   * Null until showBar runs. JUnit creates a new instance for each test, so each test signs in and
   * opens the bar again.
   */
  private MainActivity main;
  private RecyclerView bar;

  @Test
  public void storiesPlayOneAfterAnother() {
    // open already checks the owner; pager index 0 also shows that "旅行的鱼" is the first story
    // handed to the viewer.
    Activity viewer = open("旅行的鱼");
    ViewPager pages = viewer.findViewById(R.id.story_pager);
    assertEquals(0, pages.getCurrentItem());
    // The segment's comments float up as danmu; after its segments the next story plays.
    AppHarness.waitFor("the danmu", () -> AppHarness.texts(viewer).contains("阿蓝：好看"));
    AppHarness.waitFor("the next story", () -> pages.getCurrentItem() == 1);
    // The story bar marks the story read.
    assertEquals(View.GONE, AppHarness.row(bar, "旅行的鱼").findViewById(R.id.story_ring).getVisibility());
  }

  @Test
  public void theAuthorOfAHotStoryIsFollowedAndTheLastStoryCloses() {
    showBar();
    // Unfollowing 1005 first makes the follow button appear whatever earlier runs left behind; the
    // same call at the end puts the account back.
    ApiHolder.getService().destroyFriendship(1005).blockingFirst();
    Activity viewer = open("红气球");
    // "红气球" is expected at pager index 2, the last story, so when its segments end the viewer
    // finishes instead of moving on.
    assertEquals(2, ((ViewPager) viewer.findViewById(R.id.story_pager)).getCurrentItem());
    View follow = page(viewer).findViewById(R.id.follow);
    AppHarness.waitFor("the follow button", follow::isShown);
    follow.performClick();
    AppHarness.waitFor("the follow", () -> follow.getVisibility() == View.GONE);
    assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
    // The follow is confirmed on the server through the same API client, not only by the button
    // hiding.
    assertTrue(ApiHolder.getService().getUserShow(Collections.singletonMap("ouid", "1005"))
        .blockingFirst().getData().user.following);
    AppHarness.waitFor("the viewer to close", viewer::isFinishing);
    ApiHolder.getService().destroyFriendship(1005).blockingFirst();
  }

  /**
   * The fixed 360x640dp xxhdpi screen (3 px per dp, 1080x1920 px) puts the pixel coordinates below
   * at known spots; for example, y=900 px is 300 dp, mid-screen.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xxhdpi")
  public void aSegmentIsReportedAndGesturesClose() {
    // A fast swipe to the right on the first story closes the viewer.
    Activity viewer = open("旅行的鱼");
    // Down at x=100, a move at 450, up at 800, all at y=900: a 700 px rightward move over 80 ms,
    // which is expected to count as a closing swipe.
    swipe(viewer, 100, 900, 800, 900);
    assertTrue(viewer.isFinishing());

    Activity again = open("旅行的鱼");
    for (int i = 0; i < 2; i++) {
      // A long press offers the report; reporting the same segment again also counts as done.
      View video = page(again).findViewById(R.id.video_layout);
      // The UP is sent only after the sheet has appeared, so the press lasts as long as that wait,
      // past the long-press delay.
      long down = SystemClock.uptimeMillis();
      video.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 500, 900, down, down));
      AppHarness.waitFor("the report sheet", () -> ShadowDialog.getLatestDialog() instanceof ActionSheetDialog
          && ShadowDialog.getLatestDialog().isShowing());
      // The UP reuses the same down time, ending this gesture so the next round starts from a
      // clean touch state.
      video.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 500, 900, down, SystemClock.uptimeMillis()));
      AppHarness.choose("举报");
      AppHarness.waitForToast("举报成功");
    }
    // A swipe down closes it too.
    swipe(again, 500, 300, 500, 1100);
    assertTrue(again.isFinishing());
  }

  @Test
  public void aFailedReloadLeavesTheStoriesOpenable() throws Exception {
    showBar();
    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    SwipeRefreshLayout refresh = main.findViewById(R.id.story_refresh);
    // The reload started by opening the drawer must finish first; otherwise the later wait for the
    // failed reload could end on this one.
    AppHarness.waitFor("the first load", () -> !refresh.isRefreshing());
    main.findViewById(R.id.story_cancel).performClick();
    AppHarness.waitFor("the bar to close", () -> {
      AppHarness.drawn(main.getWindow().getDecorView());
      return !drawer.isDrawerOpen(Gravity.START);
    });
    // With the server unreachable, reopening the drawer starts a reload that must fail and stop
    // spinning; ApiHolder.init() in finally brings the client back.
    AppHarness.serverUnreachable();
    try {
      main.findViewById(R.id.story_btn).performClick();
      AppHarness.waitFor("the bar to open", () -> {
        AppHarness.drawn(main.getWindow().getDecorView());
        return drawer.isDrawerOpen(Gravity.START);
      });
      AppHarness.waitFor("the failed reload", () -> !refresh.isRefreshing());
    } finally {
      ApiHolder.init();
    }
    // Opening a story after the failed reload shows that the bar kept its rows and that taps on it
    // work again.
    open("旅行的鱼");
  }

  @Test
  public void aStartStoryWithoutItsStoryOpensTheFirst() {
    // The hot list is fetched straight from the API for the intent, and a blank StoryItemModel
    // that matches none of its stories is given as the start story; the viewer must fall back to
    // index 0.
    ArrayList<StoryItemModel> stories = new ArrayList<>(ApiHolder.getService().getStoryList().blockingFirst().getData().hot);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryListActivity.class)
        .putExtra(StoryListActivity.TAG_STORIES_LIST, stories)
        .putExtra(StoryListActivity.TAG_STORY_AT_INDEX, new StoryItemModel());
    Activity viewer = Robolectric.buildActivity(StoryListActivity.class, intent).setup().get();
    assertEquals(0, ((ViewPager) viewer.findViewById(R.id.story_pager)).getCurrentItem());
  }

  /** Signs in and opens the story bar. */
  private void showBar() {
    // Returns at once if this test has already opened the bar, so open can call it every time.
    if (main == null) {
      main = Robolectric.buildActivity(MainActivity.class).setup().get();
      AppHarness.signInThroughApp(main);
      AppHarness.waitFor("the main page", () -> main.findViewById(R.id.story_btn) != null);
      main.findViewById(R.id.story_btn).performClick();
      DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
      bar = main.findViewById(R.id.story_list);
      AppHarness.waitFor("the story bar", () -> {
        // The display draws frames, and the drawer settles open as they come.
        AppHarness.drawn(main.getWindow().getDecorView());
        // The bar counts as loaded only when the drawer is open, an adapter is set and it reports
        // the five items this data is expected to give.
        return drawer.isDrawerOpen(Gravity.START) && bar.getAdapter() != null && bar.getAdapter().getItemCount() == 5;
      });
      assertEquals("我的故事", ((TextView) bar.getChildAt(0).findViewById(R.id.story_name)).getText());
    }
  }

  /** Opens the story of this user from the bar in the viewer. */
  private Activity open(String owner) {
    showBar();
    // The bar ignores taps while it reloads, so a tap then is made again, as a user would.
    SwipeRefreshLayout refresh = main.findViewById(R.id.story_refresh);
    // Clearing earlier starts makes follow see only a start caused by the tap below.
    shadowOf(main).clearNextStartedActivities();
    // While the bar refreshes, the lambda returns null without tapping, so the tap is tried again
    // on a later poll; the first non-null viewer becomes the result.
    Activity viewer = AppHarness.waitFor("the viewer", () -> {
      if (refresh.isRefreshing()) {
        return null;
      }
      AppHarness.row(bar, owner).performClick();
      return AppHarness.follow(main);
    });
    // The wait also covers the moment when page returns null because no visible fragment has a
    // view yet.
    AppHarness.waitFor(owner, () -> page(viewer) != null
        && owner.contentEquals(((TextView) page(viewer).findViewById(R.id.user_name)).getText()));
    return viewer;
  }

  /** The story on screen. */
  private static View page(Activity viewer) {
    // The fragment manager can also hold neighbouring pages; the user-visible hint picks the one
    // on screen, a fragment without a view is skipped, and null is returned if none qualifies.
    for (Fragment page : ((StoryListActivity) viewer).getSupportFragmentManager().getFragments()) {
      if (page.getUserVisibleHint() && page.getView() != null) {
        return page.getView();
      }
    }
    return null;
  }

  /** A finger moving from one point to another in 80 ms. */
  private static void swipe(Activity viewer, float fromX, float fromY, float toX, float toY) {
    long down = SystemClock.uptimeMillis();
    viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, fromY, down, down));
    // One MOVE at the midpoint 40 ms in, then UP at 80 ms; for the 700 px swipe that is a speed of
    // about 700 / 0.08 s = 8750 px/s.
    viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, down, down + 40));
    viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY, down, down + 80));
  }

  private static MotionEvent touch(int action, float x, float y, long down, long at) {
    // obtain takes the down time and then the event time, so passing the same down for every event
    // ties them into one gesture; metaState 0 means no modifier keys.
    return MotionEvent.obtain(down, at, action, x, y, 0);
  }
}
