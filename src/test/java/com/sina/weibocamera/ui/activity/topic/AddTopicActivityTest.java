/*
 * Opens the topic picker through the "/main/add_topic" route with request code 8 from a bare host
 * Activity. It waits for the four topics and taps the third row (index 2), whose title "萌宠" must
 * come back as key_result_name with RESULT_OK.
 */
package com.sina.weibocamera.ui.activity.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.AppHarness;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddTopicActivityTest {

  @Test
  public void pickATopicFromTheList() {
    Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
    ARouter.getInstance().build("/main/add_topic").navigation(editor, 8);
    Activity topics = AppHarness.follow(editor);
    RecyclerView list = topics.findViewById(R.id.recycler_view);
    AppHarness.waitFor("the topics", () -> list.getChildCount() == 4);
    // The title is read from the same row that is tapped, tying the returned name to that row.
    assertEquals("萌宠", ((TextView) list.getChildAt(2).findViewById(R.id.topic_title)).getText().toString());
    list.getChildAt(2).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(topics).getResultCode());
    assertEquals("萌宠", shadowOf(topics).getResultIntent().getStringExtra("key_result_name"));
  }
}
