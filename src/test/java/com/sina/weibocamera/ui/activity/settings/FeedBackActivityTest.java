/*
 * Exercises the feedback form. Submitting empty text shows feedback_content_is_null, text beyond
 * 300 characters is cut off, and a real message is sent, after which the screen finishes.
 */
package com.sina.weibocamera.ui.activity.settings;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.sina.weibocamera.AppHarness;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

  @Test
  public void feedbackIsLimitedRefusedWhenEmptyAndSent() {
    AppHarness.signIn("1001");
    FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    feedback.findViewById(R.id.next).performClick();
    assertEquals(feedback.getString(R.string.feedback_content_is_null), AppHarness.toast());
    EditText text = feedback.findViewById(R.id.edittext);
    // Builds 300 copies of "好" by replacing every NUL in a 300-char array. The appended "!" must
    // then be dropped, which leaves length 300 and a remaining count of 0.
    text.setText(new String(new char[300]).replace('\0', '好'));
    text.append("!");
    assertEquals(300, text.length());
    assertEquals("还可以输入0字", AppHarness.text(feedback, R.id.edit_counter));
    text.setText("拍完视频后返回首页有点慢");
    feedback.findViewById(R.id.next).performClick();
    AppHarness.waitForToast(feedback.getString(R.string.feed_success));
    AppHarness.waitFor("the page to close", feedback::isFinishing);
  }
}
