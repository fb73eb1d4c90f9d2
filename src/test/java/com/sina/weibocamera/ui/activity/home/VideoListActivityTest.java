/*
 * Robolectric tests of VideoListActivity, the vertical pager of feeds with their comments and
 * likes. Tests reach it three ways: from a topic's grid through startActivityForResult, by
 * launching it with a first page and its cursor, or by feed id through AppHarness.feed. They then
 * check the cursor and position handed back on leaving, paging on from a given cursor, and comment
 * add and delete against the server's lists. They also check the deleted-feed message and like
 * toggles, with the Likes subscriber collecting the LikeEvents posted. Server state is queried
 * directly through AppHarness so the screen can be compared with it.
 */
package com.sina.weibocamera.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.event.LikeEvent;
import com.sina.weibocamera.model.response.TopicResponse;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

  @Test
  public void gridOpensTheListAtTheTappedFeedAndGetsCursorAndPositionBack() {
    Activity home = AppHarness.start(false);
    TopicActivity.launch(home, 1);
    TopicActivity topic = (TopicActivity) AppHarness.follow(home);
    RecyclerView grid = topic.findViewById(R.id.recycler_view);
    BaseRecyclerCommonAdapter<?> feeds = (BaseRecyclerCommonAdapter<?>) grid.getAdapter();
    AppHarness.waitFor("the topic's videos", () -> feeds.getDataSize() >= 2);
    AppHarness.texts(topic);
    // getFirstDataPosition skips any leading non-data rows, so adding one taps the second feed of
    // the topic's data.
    grid.getChildAt(feeds.getFirstDataPosition() + 1).performClick();

    // The tap must start the list for a result; the captured intent carries the request code and
    // the extras the grid sent.
    ShadowActivity.IntentForResult started = shadowOf(topic).getNextStartedActivityForResult();
    assertEquals(10007, started.requestCode);
    // The list is built by hand from the captured intent, so it runs with exactly the extras the
    // topic passed.
    VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, started.intent).setup().get();
    assertTrue(AppHarness.texts(list).contains("冰镇绿豆汤"));
    ViewPager pager = list.findViewById(R.id.video_vertical_recycler);
    // Paging back to item 0 before leaving makes key_position 0 in the result, although the list
    // opened at the second feed.
    pager.setCurrentItem(0);
    list.onBackPressed();

    assertTrue(list.isFinishing());
    Intent result = shadowOf(list).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    assertEquals(0, result.getIntExtra("key_position", -1));
    assertEquals("0", result.getStringExtra("key_cursor"));
    // Handing the result back runs the topic's result handling with the returned position and
    // cursor.
    shadowOf(topic).receiveResult(started.intent, Activity.RESULT_OK, result);
  }

  @Test
  public void listPagesOnFromTheGridsCursor() {
    Activity home = AppHarness.start(false);
    // The first page comes through the same service the app uses; the list starts from its
    // statuses and nextCursor.
    TopicResponse firstPage = ApiHolder.getService().getTopicVideos(1, "0", 1).blockingFirst().getData();
    int all = AppHarness.statuses("topic/videos?tid=1", null).size();
    VideoListActivity.launch(home, firstPage.statuses, firstPage.nextCursor, VideoListActivity.TYPE_TOPIC, 0, 1);
    VideoListActivity list = (VideoListActivity) AppHarness.follow(home);
    ViewPager pager = list.findViewById(R.id.video_vertical_recycler);

    // The pager reaches the server's full count only if the list requests further pages starting
    // from nextCursor.
    AppHarness.waitFor("the next page", () -> pager.getAdapter().getCount() == all);
    list.onBackPressed();
    assertEquals("0", shadowOf(list).getResultIntent().getStringExtra("key_cursor"));
    // mFeeds is static, so it is read from the class after leaving; it must hold every status the
    // paging loaded.
    assertEquals(all, VideoListActivity.mFeeds.size());
  }

  @Test
  public void feedByIdShowsItsCommentsAndTakesAndDeletesTheOwnOne() {
    VideoListActivity screen = AppHarness.feed(AppHarness.start(true), "4007");
    TextView title = screen.findViewById(R.id.comment_title);
    // The count is parsed from the title by removing its label, giving the base for the +1 and the
    // return checks below.
    int count = Integer.parseInt(title.getText().toString().replace("评论 ", ""));
    assertTrue(AppHarness.texts(screen).contains("气球飞走了"));

    // System.nanoTime makes the text unique, so the contains checks cannot match a comment left by
    // an earlier run.
    String text = "气球去哪了" + System.nanoTime();
    ((TextView) screen.findViewById(R.id.comment_input)).setText(text);
    screen.findViewById(R.id.comment_send).performClick();
    AppHarness.waitFor("the comment", () -> title.getText().toString().equals("评论 " + (count + 1))
        && AppHarness.texts(screen.findViewById(R.id.comment_list)).contains(text));
    // The server's list is checked too, so a title count that rose without the comment being sent
    // would not pass.
    assertTrue(AppHarness.server("comment/list?mid=4007", null).toString().contains(text));

    // row finds the list row holding the text; choosing delete must drop the count back and remove
    // the comment on screen and on the server.
    AppHarness.row(screen.findViewById(R.id.comment_list), text).performClick();
    AppHarness.choose("删除");
    AppHarness.waitFor("the deletion", () -> title.getText().toString().equals("评论 " + count));
    assertFalse(AppHarness.texts(screen).contains(text));
    assertFalse(AppHarness.server("comment/list?mid=4007", null).toString().contains(text));
  }

  @Test
  public void aDeletedOwnCommentGoesFromTheHotAndTheNewestList() {
    // An own comment that a reply made hot comes in both comment lists, as two objects.
    Activity home = AppHarness.start(true);
    String text = "热评" + System.nanoTime();
    // The comment is made directly on the server as user 1001, then user 1003 replies to it, which
    // the check below confirms puts it in the hot list.
    AppHarness.server("comment/create?mid=4007&comment=" + text, AppHarness.login("1001"));
    // Stays null if no comment matches the text, in which case the reply below would not point at
    // this comment.
    String cid = null;
    for (JsonElement c : AppHarness.server("comment/list?mid=4007", null).getAsJsonObject("data").getAsJsonArray("comments")) {
      if (text.equals(c.getAsJsonObject().get("text").getAsString())) {
        cid = c.getAsJsonObject().get("cid").getAsString();
      }
    }
    AppHarness.server("comment/create?mid=4007&comment=re&cid=" + cid, AppHarness.login("1003"));
    assertTrue(AppHarness.server("comment/hotlist?mid=4007", null).toString().contains(text));

    VideoListActivity screen = AppHarness.feed(home, "4007");
    TextView title = screen.findViewById(R.id.comment_title);
    int count = Integer.parseInt(title.getText().toString().replace("评论 ", ""));
    AppHarness.row(screen.findViewById(R.id.comment_list), text).performClick();
    AppHarness.choose("删除");
    // One decrement is expected although the comment sits in two lists, and the text must be gone
    // from the whole comment list.
    AppHarness.waitFor("the deletion", () -> title.getText().toString().equals("评论 " + (count - 1)));
    assertFalse(AppHarness.texts(screen.findViewById(R.id.comment_list)).contains(text));
  }

  @Test
  public void aFeedTheServerDoesNotHaveShowsItIsDeleted() {
    Activity home = AppHarness.start(false);
    // An id the server lacks must give the deleted message and not the network error, so a missing
    // feed is told apart from a failed request.
    VideoListActivity.launch(home, "4999");
    VideoListActivity screen = (VideoListActivity) AppHarness.follow(home);
    AppHarness.waitFor("the answer", () -> AppHarness.texts(screen).contains("视频已被删除"));
    assertFalse(AppHarness.texts(screen).contains("网络不给力，点击重试"));
  }

  /** Collects the LikeEvents posted. */
  public static class Likes {
    /**
     * Filled by the EventBus on posting; the test reads it only after unregistering.
     */
    final List<LikeEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(LikeEvent event) {
      events.add(event);
    }
  }

  @Test
  public void likeAndUnlikeChangeTheCountAndTheLikers() {
    VideoListActivity screen = AppHarness.feed(AppHarness.start(true), "4004");
    screen.findViewById(R.id.comment_close).performClick();
    TextView likes = screen.findViewById(R.id.home_comment_text_like);
    int before = Integer.parseInt(likes.getText().toString());
    Likes posted = new Likes();
    // Registered after the screen is built, so the events counted come from the two taps below.
    EventBus.getDefault().register(posted);

    screen.findViewById(R.id.home_comment_btn_like).performClick();
    AppHarness.waitFor("the like", () -> likes.getText().toString().equals("" + (before + 1)));
    assertTrue(AppHarness.texts(screen).contains((before + 1) + "人赞过"));
    // The server's likers must include id 1001 after the like and lose it after the unlike.
    assertTrue(AppHarness.server("like/list?mid=4004", null).toString().contains("\"id\":\"1001\""));

    screen.findViewById(R.id.home_comment_btn_like).performClick();
    AppHarness.waitFor("the unlike", () -> likes.getText().toString().equals("" + before));
    assertFalse(AppHarness.server("like/list?mid=4004", null).toString().contains("\"id\":\"1001\""));
    EventBus.getDefault().unregister(posted);
    // One event per tap gives exactly two; the second carries a status with isLike false.
    assertEquals(2, posted.events.size());
    assertFalse(posted.events.get(1).feed.status.isLike());
  }
}
