package com.sina.weibocamera.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.utils.CommentSettings;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.view.video.PlayerState;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J6: the home feed's two timelines, its two modes, paging and playback. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

  private static ViewPager pager(MainActivity main, int page) {
    return main.findViewById(page).findViewById(R.id.video_vertical_recycler);
  }

  /** The recommend page's grid once the page is built, else null. */
  private static RecyclerView grid(MainActivity main) {
    View page = main.findViewById(R.id.home_recommend_page);
    return page == null ? null : page.findViewById(R.id.home_page_list);
  }

  /** The mids of a timeline's first statuses as the server has them now, those with a video. */
  private static List<String> videos(String timeline, int count, String session) {
    List<String> mids = new ArrayList<>();
    for (JsonObject status : AppHarness.statuses("status/timeline/" + timeline + "?count=" + count, session)) {
      if (status.has("videos")) {
        mids.add(status.get("mid").getAsString());
      }
    }
    return mids;
  }

  /** The screen name of the author of the n-th recommended feed. */
  private static String author(int n) {
    return AppHarness.statuses("status/timeline/recommend", null).get(n)
        .getAsJsonObject("user").get("screen_name").getAsString();
  }

  @Test
  public void bothTimelinesLoadAndPlayFullScreen() {
    AppHarness.network(ConnectivityManager.TYPE_WIFI);
    String session = "seed_session_1002";
    AppHarness.signIn("1002", session);
    MainActivity main = AppHarness.launch(MainActivity.class);

    // Signed in, the feed opens on the people followed (their statuses with only pictures left out).
    List<String> followed = videos("friend", 20, session);
    VideoPlayer follow = main.getVideoPlayer(0);
    AppHarness.waitFor("the follow video", () -> follow.getState() == PlayerState.STARTED);
    assertTrue(follow.getDataSource().endsWith("mid=" + followed.get(0)));
    assertTrue(main.findViewById(R.id.home_tab_follow).isSelected());
    assertEquals(followed.size(), pager(main, R.id.home_follow_video).getAdapter().getCount());
    AppHarness.waitFor("progress", () -> follow.getCurrentPosition() > 0);
    // A tap on the video pauses it, another plays on.
    View mask = ((View) follow.getParent().getParent()).findViewById(R.id.mask);
    mask.performClick();
    AppHarness.waitFor("the pause", () -> follow.getState() == PlayerState.PAUSED);
    mask.performClick();
    AppHarness.waitFor("the replay", () -> follow.getState() == PlayerState.STARTED);

    main.findViewById(R.id.home_tab_recommend).performClick();
    VideoPlayer recommend = main.getVideoPlayer(1);
    AppHarness.waitFor("the recommended video", () -> recommend.getState() == PlayerState.STARTED);
    assertEquals(PlayerState.PAUSED, follow.getState());
    ViewPager feeds = pager(main, R.id.home_recommend_video);
    assertEquals(videos("recommend", 20, session).size(), feeds.getAdapter().getCount());

    // Swiping up plays the next feed.
    String first = recommend.getDataSource();
    feeds.setCurrentItem(1);
    AppHarness.waitFor("the next video", () -> recommend.getState() == PlayerState.STARTED
        && !first.equals(recommend.getDataSource()));

    // Signed out, the follow page empties and asks to sign in.
    UserSession.logout();
    main.findViewById(R.id.home_tab_follow).performClick();
    assertTrue(AppHarness.texts(main).contains("登录后查看关注的人的视频"));
    assertEquals(0, pager(main, R.id.home_follow_video).getAdapter().getCount());
  }

  private static AlertDialog prompt(MainActivity main) {
    AppHarness.waitFor("the video", () -> main.getVideoPlayer(1).getDataSource() != null);
    AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(prompt.isShowing());
    return prompt;
  }

  @Test
  public void mobileDataAsksBeforePlaying() {
    // Not now: nothing plays, and the next video does not ask again; a tap on play still plays.
    MainActivity main = AppHarness.launch(MainActivity.class);
    VideoPlayer player = main.getVideoPlayer(1);
    AlertDialog prompt = prompt(main);
    assertEquals("暂不播放", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    ViewPager feeds = pager(main, R.id.home_recommend_video);
    feeds.setCurrentItem(1);
    AppHarness.settle(500);
    assertEquals(prompt, ShadowDialog.getLatestDialog());
    assertNotEquals(PlayerState.STARTED, player.getState());
    ((View) player.getParent().getParent()).findViewById(R.id.media_start).performClick();
    AppHarness.waitFor("the tapped video", () -> player.getState() == PlayerState.STARTED);

    // Leaving forgets the answer; next time, play on mobile data.
    main.onBackPressed();
    main.onBackPressed();
    MainActivity again = AppHarness.launch(MainActivity.class);
    prompt = prompt(again);
    assertNotEquals(PlayerState.STARTED, again.getVideoPlayer(1).getState());
    prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHarness.waitFor("the video", () -> again.getVideoPlayer(1).getState() == PlayerState.STARTED);
  }

  @Test
  public void listModeShowsGridThatOpensTheList() {
    CommentSettings.setRecommendMode(0);
    MainActivity main = AppHarness.launch(MainActivity.class);
    AppHarness.waitFor("the grid", () -> grid(main) != null && grid(main).getChildCount() > 1);
    RecyclerView grid = grid(main);
    assertEquals(View.GONE, main.findViewById(R.id.home_recommend_video).getVisibility());
    assertTrue(AppHarness.texts(main).contains(author(0)));

    grid.getChildAt(1).performClick();
    VideoListActivity list = (VideoListActivity) AppHarness.follow(main);
    String second = author(1);
    AppHarness.waitFor("the tapped feed", () -> AppHarness.texts(list).contains(second));
  }

  @Test
  public void loadMoreAndRefreshResetTheCursor() {
    // Another user's reposts make the recommend timeline longer than one page (20).
    String session = AppHarness.login("1005");
    for (int i = 0; i < 20; i++) {
      AppHarness.server("status/repost?mid=4007&status=page" + i, session);
    }
    int all = videos("recommend", 40, null).size();
    try {
      MainActivity main = AppHarness.launch(MainActivity.class);
      AppHarness.waitFor("the feed", () -> main.findViewById(R.id.home_recommend_video) != null);
      ViewPager feeds = pager(main, R.id.home_recommend_video);
      AppHarness.waitFor("the first page", () -> feeds.getAdapter().getCount() == 20);

      // Two feeds before the end, the next page is asked for.
      feeds.setCurrentItem(18);
      AppHarness.waitFor("the next page", () -> feeds.getAdapter().getCount() == all);
      feeds.setCurrentItem(all - 1);
      AppHarness.settle(500);
      assertEquals(all, feeds.getAdapter().getCount());

      // Refresh (the home tab again) starts over from the first page.
      main.findViewById(R.id.home_bottom_home).performClick();
      AppHarness.waitFor("the first page again", () -> feeds.getAdapter().getCount() == 20);
      assertEquals(0, feeds.getCurrentItem());

      // Switched to list mode (as the settings do), the grid pages on at its end.
      CommentSettings.setRecommendMode(0);
      EventBusUtils.post("event_change_recommend_layout");
      RecyclerView grid = grid(main);
      BaseRecyclerCommonAdapter<?> items = (BaseRecyclerCommonAdapter<?>) grid.getAdapter();
      AppHarness.waitFor("the grid", () -> grid.getChildCount() > 0);
      assertEquals(20, items.getDataSize());
      grid.scrollToPosition(items.getItemCount() - 1);
      AppHarness.waitFor("the grid's next page", () -> items.getDataSize() == all);
    } finally {
      for (JsonObject status : AppHarness.statuses("status/timeline/recommend?count=100", null)) {
        if (status.get("title").getAsString().startsWith("page")) {
          AppHarness.server("status/destroy?mid=" + status.get("mid").getAsString(), session);
        }
      }
    }
  }
}
