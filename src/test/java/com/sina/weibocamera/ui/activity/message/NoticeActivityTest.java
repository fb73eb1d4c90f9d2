/*
 * Drives the notice flow under Robolectric. A notice poll raises the unread count on the messages
 * screen, and opening the notices screen hides it. The row with text "拍得不错" is then used twice
 * through its action sheet: first to start VideoListActivity for feed 4003, then to delete the
 * notice, after which a reload must leave no such row. The order matters: choose looks the row up
 * again each time, so after deletion row would return null and the tap would throw.
 */
package com.sina.weibocamera.ui.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.manager.NoticeManager;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

  @Test
  public void noticesOpenTheirFeedOrAreDeleted() {
    Activity messages = MessageActivityTest.openMessages();
    // The poll brings the unread notice count into the messages header.
    NoticeManager.instance.fetchNotices();
    AppHarness.waitFor("the notice count", () -> messages.findViewById(R.id.message_new_notice_num) != null
        && messages.findViewById(R.id.message_new_notice_num).isShown());
    // The header view is held before leaving the screen so its visibility can still be checked
    // once the notices screen has loaded.
    View count = messages.findViewById(R.id.message_new_notice_num);
    messages.findViewById(R.id.message_notice).performClick();
    Activity notices = AppHarness.follow(messages);
    RecyclerView list = notices.findViewById(R.id.recycler_view);
    AppHarness.waitFor("the notices", () -> AppHarness.row(list, "拍得不错") != null);
    // Reading the notices clears their count in the messages header.
    assertEquals(View.GONE, count.getVisibility());

    choose(list, "查看");
    AppHarness.settle(100);
    Intent feed = shadowOf(notices).getNextStartedActivity();
    assertEquals(VideoListActivity.class.getName(), feed.getComponent().getClassName());
    assertEquals("4003", feed.getStringExtra("key_feed_id"));

    choose(list, "删除");
    AppHarness.waitForToast("删除成功");
    SwipeRefreshLayout refresh = notices.findViewById(R.id.refresh_layout);
    ((NoticeActivity) notices).onRefresh();
    // Waiting for the spinner to stop makes sure the reload after deletion has finished before the
    // list is checked for the removed row.
    AppHarness.waitFor("the list again", () -> !refresh.isRefreshing());
    assertNull(AppHarness.row(list, "拍得不错"));
  }

  /** Taps the notice "拍得不错" and picks this action from the sheet it offers. */
  private static void choose(RecyclerView list, String action) {
    AppHarness.row(list, "拍得不错").performClick();
    AppHarness.choose(action);
  }
}
