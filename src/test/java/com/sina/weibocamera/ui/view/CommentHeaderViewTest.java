/*
 * Builds a CommentHeaderView from feed 4001 as the API returns it, overrides its title and counts,
 * and checks the text shown and what a tap on the mention starts. A second test checks that one
 * like on a feed whose like count is an empty string shows 1.
 */
package com.sina.weibocamera.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The header above a feed's comments: author, title, counts, and a tap on an @name. */
@RunWith(RobolectricTestRunner.class)
public class CommentHeaderViewTest {

  @Test
  public void showsTheFeedAndOpensAMentionOnTap() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Feed feed = ApiHolder.getService().getStatus(4001).blockingFirst().getData();
    // The title mixes a mention, a topic and a link, and the counts are set as strings, so the
    // header's own parsing and shortening are what get tested.
    feed.status.title = "@阿蓝 周末去海边 #夏天# http://t.cn/Rabc123";
    feed.status.like_count = "155000";
    feed.status.comment_count = "12345";
    activity.setContentView(new CommentHeaderView(activity, feed));
    // Running the main looper's queued tasks lets any work posted by the view finish before its
    // text is read.
    shadowOf(Looper.getMainLooper()).idle();
    String shown = AppHarness.texts(activity);
    // The expected prefix has the topic and the link dropped from the title, which leaves two
    // spaces, and the counts shortened with the 万 unit: 155000 shows as 15万 and 12345 as 1.2万.
    // Passing shown as the message prints the full text on failure.
    assertTrue(shown, shown.startsWith("旅行的鱼\n更多\n@阿蓝 周末去海边  \n15万\n1.2万\n"));

    TextView content = activity.findViewById(R.id.home_comment_content);
    // Two pixels inside the padding is the first character of the text, where the mention begins.
    float x = content.getTotalPaddingLeft() + 2;
    float y = content.getTotalPaddingTop() + 2;
    // A down and then an up ten milliseconds later make a tap that the text's link handling
    // receives.
    content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("阿蓝", ((User) next.getSerializableExtra(UserActivity.KEY_USER)).name);
  }

  @Test
  public void aLikeOnAFeedWithNoCountCountsOne() {
    Activity activity = AppHarness.start(true);
    Feed feed = ApiHolder.getService().getStatus(4004).blockingFirst().getData();
    // An empty count must be taken as zero, so a single like gives 1.
    feed.status.like_count = "";
    activity.setContentView(new CommentHeaderView(activity, feed));
    activity.findViewById(R.id.home_comment_btn_like).performClick();
    TextView likes = activity.findViewById(R.id.home_comment_text_like);
    AppHarness.waitFor("the like", () -> likes.getText().toString().equals("1"));
  }
}
