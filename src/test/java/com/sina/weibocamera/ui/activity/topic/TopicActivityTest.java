/*
 * Opens topic pages from topic deep links. The first test compares the grid with topic/detail from
 * the server: the grid holds one more child than there are statuses, and tapping a video opens
 * VideoListActivity with every feed in VideoListActivity.mFeeds; the play button then asks for the
 * camera with topic "夏天" and sticker 1. The second test picks topic 2's second sticker from its
 * popup, expecting topic "萌宠" and sticker 3. cameraWith reads the next started intent, so it must
 * run right after the tap that launched the camera.
 */
package com.sina.weibocamera.ui.activity.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

  /** Checks the camera route the page asked for: the topic's name and the sticker. */
  private static void cameraWith(Activity topic, String name, String sticker) {
    Intent camera = shadowOf(topic).getNextStartedActivity();
    assertEquals(name, camera.getStringExtra("key_topic_name"));
    assertEquals("weibocamera://takephoto?sticker_id=" + sticker, camera.getStringExtra("key_uri"));
  }

  @Test
  public void topicLinkShowsTheTopicAndItsVideos() {
    Activity topic = AppHarness.link("weibocamera://topic?tid=1");
    int feeds = AppHarness.server("topic/detail?tid=1&count=18", null).getAsJsonObject("data").getAsJsonArray("statuses").size();
    RecyclerView grid = topic.findViewById(R.id.recycler_view);
    // Child index minus one gives the feed position: tapping child 2 must open the list at
    // key_position 1.
    AppHarness.waitFor("the videos", () -> grid.getChildCount() == 1 + feeds);
    assertEquals("夏天", AppHarness.text(topic, R.id.title_bar_title));
    assertEquals("晒出你的夏天", AppHarness.text(topic, R.id.topic_text));
    grid.getChildAt(2).performClick();
    Intent list = shadowOf(topic).getNextStartedActivity();
    assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
    assertEquals(1, list.getIntExtra("key_position", -1));
    assertEquals(feeds, VideoListActivity.mFeeds.size());
    topic.findViewById(R.id.topic_play).performClick();
    cameraWith(topic, "夏天", "1");
  }

  @Test
  public void stickerPopupOpensTheCameraWithTheChosenSticker() {
    Activity topic = AppHarness.link("weibocamera://topic?tid=2");
    View stickers = topic.findViewById(R.id.topic_sticker);
    AppHarness.waitFor("the stickers", () -> stickers.getVisibility() == View.VISIBLE);
    stickers.performClick();
    // The popup is reached through the application shadow's latest popup window; its first child
    // is taken as the sticker strip.
    ViewGroup popup = (ViewGroup) shadowOf(topic.getApplication()).getLatestPopupWindow().getContentView();
    RecyclerView strip = (RecyclerView) popup.getChildAt(0);
    AppHarness.waitFor("the sticker strip", () -> strip.getChildCount() == 2);
    strip.getChildAt(1).performClick();
    cameraWith(topic, "萌宠", "3");
  }
}
