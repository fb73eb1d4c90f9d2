/*
 * Runs the video edit screen on a 3 s or longer recording made by EditHarness: sound, text
 * stickers, effects with reverse, beauty, the post message with its 140-character budget, story
 * length and QQ sharing. Most steps open a child screen for a result, fill it in and hand it back
 * through the harness, and helpers at the end wrap the common forms of that. Tests that publish or
 * pick friends and topics sign in as user 1002 first. The players list collects the media stack's
 * players in creation order, so index 0 is the preview.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.EditHarness;
import com.sina.weibocamera.camerakit.ui.view.LimitEditText;
import com.sina.weibocamera.camerakit.ui.view.StickerView;
import com.sina.weibocamera.common.utils.FileUtils;
import com.weibo.balloonfish.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

  /**
   * J27: the sound goes off and on, a text sticker is added, moved and re-edited, then save
   * writes a new video that the media scanner hears of.
   */
  @Test
  public void editsTheRecordingAndSavesItAsANewVideo() throws Exception {
    List<ShadowMediaPlayer> players = EditHarness.players();
    String recording = EditHarness.recording("edit.mp4", 3000);
    VideoEditActivity edit = EditHarness.edit(recording).get();
    ShadowMediaPlayer preview = players.get(0);
    edit.findViewById(R.id.sound_btn).performClick();
    // The first tap mutes the preview (left volume 0), and the second tap restores full volume 1.
    assertEquals(0f, preview.getLeftVolume(), 0f);
    edit.findViewById(R.id.sound_btn).performClick();
    assertEquals(1f, preview.getLeftVolume(), 0f);

    edit.findViewById(R.id.text_btn).performClick();
    // The top bar stays hidden while the text input is open and comes back once the text is
    // returned.
    assertEquals(View.GONE, edit.findViewById(R.id.process_topbar).getVisibility());
    input(edit, "海边");
    assertEquals(View.VISIBLE, edit.findViewById(R.id.process_topbar).getVisibility());
    StickerView sticker = sticker(edit);
    assertEquals("海边", sticker.getText());
    Point corner = sticker.getVertexCoordinate()[0];
    EditHarness.touch(sticker, MotionEvent.ACTION_DOWN, corner.x + 4, corner.y + 4);
    EditHarness.touch(sticker, MotionEvent.ACTION_MOVE, corner.x + 64, corner.y + 84);
    EditHarness.touch(sticker, MotionEvent.ACTION_UP, corner.x + 64, corner.y + 84);
    // A drag moves the sticker by exactly the distance between the down and move points: (64 − 4,
    // 84 − 4) = (60, 80).
    assertEquals(new Point(corner.x + 60, corner.y + 80), sticker.getVertexCoordinate()[0]);
    // a tap on the sticker opens its text again
    EditHarness.touch(sticker, MotionEvent.ACTION_DOWN, corner.x + 64, corner.y + 84);
    EditHarness.touch(sticker, MotionEvent.ACTION_UP, corner.x + 64, corner.y + 84);
    // The reopened input is given the sticker's current text under KEY_WORDS.
    assertEquals("海边", shadowOf(edit).peekNextStartedActivityForResult().intent.getStringExtra("KEY_WORDS"));
    input(edit, "山顶");
    assertEquals("山顶", sticker.getText());
    // Editing changes the text of the same sticker, which is still the last child; no second
    // sticker is added.
    assertEquals(sticker, sticker(edit));

    edit.findViewById(R.id.save_btn).performClick();
    AppHarness.waitFor("the saved toast", () -> edit.findViewById(R.id.save_toast).getVisibility() == View.VISIBLE);
    assertTrue(AppHarness.texts(edit).contains("已保存到相册"));
    // The media scanner is told of a new file, separate from the recording, and that file must not
    // be empty.
    File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
    assertNotEquals(recording, saved.getPath());
    assertTrue(saved.length() > 0);
  }

  /** Leaving the text and message inputs without "done" brings the hidden bars back. */
  @Test
  public void cancelledInputBringsTheBarsBack() throws Exception {
    AppHarness.signIn("1002", "seed_session_1002");
    VideoEditActivity edit = EditHarness.edit(EditHarness.recording("cancel.mp4", 3000)).get();
    ViewGroup stickers = edit.findViewById(R.id.text_container_layout);
    int children = stickers.getChildCount();

    edit.findViewById(R.id.text_btn).performClick();
    Activity text = EditHarness.openForResult(edit);
    // Leaves the text input with back instead of "done"; the bars still come back, and no sticker
    // is added.
    text.onBackPressed();
    EditHarness.returnResult(edit, text);
    assertEquals(View.VISIBLE, edit.findViewById(R.id.process_topbar).getVisibility());
    assertEquals(View.VISIBLE, edit.findViewById(R.id.process_rightbar).getVisibility());
    assertEquals(children, stickers.getChildCount());

    edit.findViewById(R.id.message_text).performClick();
    // The message bar is INVISIBLE, not GONE, while its input is open.
    assertEquals(View.INVISIBLE, edit.findViewById(R.id.message_bar).getVisibility());
    Activity message = EditHarness.openForResult(edit);
    // The input's cancel button must restore the message bar and the top bar just as "done" would.
    message.findViewById(R.id.weibo_input_cancel).performClick();
    EditHarness.returnResult(edit, message);
    assertEquals(View.VISIBLE, edit.findViewById(R.id.message_bar).getVisibility());
    assertEquals(View.VISIBLE, edit.findViewById(R.id.process_topbar).getVisibility());
  }

  /** A held effect's time range, reverse and the beauty levels all reach the published video. */
  @Test
  public void effectsReverseAndBeautyReachThePublishedVideo() throws Exception {
    AppHarness.signIn("1002", "seed_session_1002");
    String recording = EditHarness.recording("effects.mp4", 3000);
    VideoEditActivity edit = EditHarness.edit(recording).get();

    edit.findViewById(R.id.effect_btn).performClick();
    Activity effects = EditHarness.openForResult(edit);
    View soul = ((ViewGroup) effects.findViewById(R.id.effect_buttons)).getChildAt(0);
    // Holds the first effect button for about 800 ms, so the effect covers a time range and not a
    // single instant.
    EditHarness.touch(soul, MotionEvent.ACTION_DOWN, 1, 1);
    AppHarness.settle(800);
    EditHarness.touch(soul, MotionEvent.ACTION_UP, 1, 1);
    effects.findViewById(R.id.effect_reverse).performClick();
    effects.findViewById(R.id.effect_done).performClick();
    EditHarness.returnResult(edit, effects);
    // the preview now plays the reversed copy, which the media stack has to know
    File reversed = AppHarness.waitFor("the reversed copy", () -> {
      File[] copies = new File(FileUtils.getDirPath(3)).listFiles((dir, name) -> name.endsWith("_reverse.mp4"));
      return copies.length > 0 ? copies[0] : null;
    });
    // Registers the reversed copy as a 3000 ms video so the preview can play it.
    EditHarness.register(reversed.getPath(), 3000);

    edit.findViewById(R.id.beauty_btn).performClick();
    assertEquals(View.VISIBLE, edit.findViewById(R.id.beauty_panel).getVisibility());
    ((SeekBar) edit.findViewById(R.id.beauty_skin)).setProgress(2);
    ((SeekBar) edit.findViewById(R.id.beauty_white)).setProgress(4);
    // Tapping the mask closes the beauty panel and shows the publish button again.
    edit.findViewById(R.id.filter_mask).performClick();
    assertEquals(View.VISIBLE, edit.findViewById(R.id.publish).getVisibility());

    // The nanoTime suffix makes the message unique, so published() finds this post and not an
    // earlier one.
    String words = "倒放" + System.nanoTime();
    message(edit, words);
    edit.findViewById(R.id.publish).performClick();
    JsonObject status = EditHarness.published("1002", words);
    assertEquals("1,7", status.getAsJsonObject("editor_ext").get("display_name").getAsString());
    // The editor_ext fields of the published status must carry the values that this effect,
    // reverse and beauty setting produce.
    assertEquals("2,3", status.getAsJsonObject("editor_ext").get("filter_id").getAsString());
  }

  /** The message, an @-mention from /main/at_friends and a topic from /main/add_topic. */
  @Test
  public void messageMentionAndTopicComeFromTheirScreens() throws Exception {
    AppHarness.signIn("1002", "seed_session_1002");
    VideoEditActivity edit = EditHarness.edit(EditHarness.recording("message.mp4", 3000)).get();
    TextView message = edit.findViewById(R.id.message_text);
    TextView left = edit.findViewById(R.id.message_text_num);
    message(edit, "出发啦");
    assertEquals("出发啦", message.getText().toString());
    // Three Chinese characters cost one each: 140 − 3 = 137 left.
    assertEquals("137", left.getText().toString());

    String name = pick(edit, R.id.at_friends, 0, R.id.item_name);
    // The picked friend's name is appended as "@name " with a trailing space.
    assertEquals("出发啦@" + name + " ", message.getText().toString());
    float mention = LimitEditText.calculateLength("@" + name + " ");
    // The counter is rounded half up: with 137 left and a mention costing 4.5, floor(137 − 4.5 +
    // 0.5) = 133.
    assertEquals(String.valueOf((int) Math.floor(137 - mention + 0.5)), left.getText().toString());

    String picked = pick(edit, R.id.add_topic, 1, R.id.topic_title);
    TextView topic = edit.findViewById(R.id.add_topic);
    assertEquals(picked, topic.getText().toString());
    topic.performClick();
    // Tapping a chosen topic clears it, and the button's label reverts.
    assertEquals("添加话题", topic.getText().toString());
  }

  /** The message counts a character below 128 as a half: at most 140, and a mention must fit. */
  @Test
  public void messageBudgetIs140() throws Exception {
    AppHarness.signIn("1002", "seed_session_1002");
    VideoEditActivity edit = EditHarness.edit(EditHarness.recording("budget.mp4", 3000)).get();
    // 150 copies of one Chinese character, ten more than the input accepts.
    String full = new String(new char[150]).replace('\0', '字');
    edit.findViewById(R.id.message_text).performClick();
    Activity input = EditHarness.openForResult(edit);
    EditText text = input.findViewById(R.id.weibo_input_edit);
    TextView left = input.findViewById(R.id.weibo_input_num);
    text.setText(full);
    // The input keeps only the first 140 characters, which leaves 0.
    assertEquals(140, text.length());
    assertEquals("0", left.getText().toString());
    text.setText("ab字");
    // a and b count a half each and the Chinese character counts one: 140 − 2 = 138.
    assertEquals("138", left.getText().toString());
    // 139 full characters and one half leave 0.5, which rounds to the "1" asserted after return.
    text.setText(full.substring(0, 139) + "a");
    input.findViewById(R.id.weibo_input_done).performClick();
    EditHarness.returnResult(edit, input);
    assertEquals("1", ((TextView) edit.findViewById(R.id.message_text_num)).getText().toString());

    // half a character is left: no name fits
    pick(edit, R.id.at_friends, 0, R.id.item_name);
    // Half a character cannot hold "@name ", so the mention is refused with the limit toast and
    // the 140-character message stays as it was.
    assertEquals("最多输入140个字", ShadowToast.getTextOfLatestToast());
    assertEquals(140, ((TextView) edit.findViewById(R.id.message_text)).length());
  }

  /** A story takes at most 15.25 s of video; a longer one stays a feed post. */
  @Test
  public void storyTakesAtMost15250Ms() throws Exception {
    // 15300 ms is over the 15250 ms limit, so the story tab refuses with a toast and keeps its
    // unselected colour.
    VideoEditActivity longer = EditHarness.edit(EditHarness.recording("long.mp4", 15300)).get();
    TextView story = longer.findViewById(R.id.publish_story);
    int unselected = story.getCurrentTextColor();
    story.performClick();
    assertEquals("故事只支持15秒以内的视频", ShadowToast.getTextOfLatestToast());
    assertEquals(unselected, story.getCurrentTextColor());

    // 15250 ms is exactly the limit and is accepted; story takes the selected colour, and the
    // weibo tab shows the unselected one.
    VideoEditActivity edit = EditHarness.edit(EditHarness.recording("story.mp4", 15250)).get();
    edit.findViewById(R.id.publish_story).performClick();
    assertNotEquals(unselected, ((TextView) edit.findViewById(R.id.publish_story)).getCurrentTextColor());
    assertEquals(unselected, ((TextView) edit.findViewById(R.id.publish_weibo)).getCurrentTextColor());
  }

  /** Share needs QQ or WeChat: with QQ it saves the video and opens QQ to share the file. */
  @Test
  public void sharesThroughQqWhenInstalled() throws Exception {
    String recording = EditHarness.recording("share.mp4", 3000);
    VideoEditActivity without = EditHarness.edit(recording).get();
    without.findViewById(R.id.share_view).performClick();
    // With neither QQ nor WeChat installed, the share panel stays hidden.
    assertEquals(View.GONE, without.findViewById(R.id.share_layout).getVisibility());

    AppHarness.install("com.tencent.mobileqq", 0);
    VideoEditActivity edit = EditHarness.edit(recording).get();
    edit.findViewById(R.id.share_view).performClick();
    // With only QQ installed, the QQ and Qzone entries show and WeChat does not.
    assertEquals(View.VISIBLE, edit.findViewById(R.id.qq).getVisibility());
    assertEquals(View.VISIBLE, edit.findViewById(R.id.qzone).getVisibility());
    assertEquals(View.GONE, edit.findViewById(R.id.weixin).getVisibility());
    edit.findViewById(R.id.qq).performClick();
    AppHarness.waitFor("the share notice", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.share_tips) != null);
    Dialog notice = ShadowDialog.getLatestDialog();
    assertEquals("视频已保存到相册，请打开QQ分享本地视频", ((TextView) notice.findViewById(R.id.share_tips)).getText().toString());
    // Before the notice appears, the video is saved and the scanner is told of the file.
    assertTrue(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()).exists());
    notice.findViewById(R.id.share_action).performClick();
    Intent started = shadowOf(edit).getNextStartedActivity();
    // Reads all started activities to the last one, because the QQ launch must be the final start.
    while (shadowOf(edit).peekNextStartedActivity() != null) {
      started = shadowOf(edit).getNextStartedActivity();
    }
    assertEquals("com.tencent.mobileqq", started.getComponent().getPackageName());
  }

  /**
   * Taps the button, picks the row at position on the list screen it opens and hands the result
   * back: the row's text of id.
   */
  private static String pick(VideoEditActivity edit, int button, int position, int id) throws Exception {
    edit.findViewById(button).performClick();
    Activity screen = EditHarness.openForResult(edit);
    RecyclerView rows = screen.findViewById(R.id.recycler_view);
    // Waits until the list has a row at position, then reads its text before the tap hands the
    // result back.
    AppHarness.waitFor("the rows", () -> rows.getChildCount() > position);
    String text = AppHarness.text(rows.getChildAt(position), id);
    rows.getChildAt(position).performClick();
    EditHarness.returnResult(edit, screen);
    return text;
  }

  /** Types the post's message in its input screen and finishes it with "done". */
  private static void message(VideoEditActivity edit, String words) throws Exception {
    edit.findViewById(R.id.message_text).performClick();
    // Opens the input screen that the message tap started, types words and returns the "done"
    // result.
    Activity input = EditHarness.openForResult(edit);
    ((EditText) input.findViewById(R.id.weibo_input_edit)).setText(words);
    input.findViewById(R.id.weibo_input_done).performClick();
    EditHarness.returnResult(edit, input);
  }

  /** Types words in the text input that the edit screen opened and finishes it with "done". */
  private static void input(VideoEditActivity edit, String words) throws Exception {
    // Does not tap a button itself; the caller must already have opened the text input, by the
    // text button or by a tap on a sticker. The 100 ms settle lets the sticker show the new text.
    Activity input = EditHarness.openForResult(edit);
    ((EditText) input.findViewById(R.id.text_input_edit)).setText(words);
    input.findViewById(R.id.text_input_done).performClick();
    EditHarness.returnResult(edit, input);
    AppHarness.settle(100);
  }

  private static StickerView sticker(VideoEditActivity edit) {
    ViewGroup container = edit.findViewById(R.id.text_container_layout);
    // Returns the newest sticker, taken to be the container's last child.
    return (StickerView) container.getChildAt(container.getChildCount() - 1);
  }
}
