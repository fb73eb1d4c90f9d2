/*
 * Publishes videos through VideoPublisher and the edit screen against the stub server, then looks
 * up the resulting status in the user's timeline to check what arrived. PublishFlag.isPublished is
 * shared by all publishes: a run still going blocks the next one, so each test waits for it to
 * clear first. Messages and topics carry System.nanoTime() so that each lookup matches only this
 * run's status.
 */
package com.sina.weibocamera.camerakit.manager.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.EditHarness;
import com.sina.weibocamera.camerakit.model.event.PublishEvent;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.weibo.balloonfish.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Stack;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPublisherTest {

  @Before
  public void noPublishRuns() {
    // A publish left running by an earlier test would make this test's publish be refused.
    AppHarness.waitFor("no publish running", () -> !PublishFlag.isPublished);
  }

  /**
   * J29: a signed-out user taps publish on the edit screen, signs in, and lands on the main
   * screen; the upload becomes a status of the signed-in user, which the own profile lists.
   */
  @Test
  public void publishesFromTheEditScreenAfterSigningIn() throws Exception {
    String topic = "海风" + System.nanoTime();
    VideoEditActivity edit = EditHarness.edit(EditHarness.intent(EditHarness.recording("publish.mp4", 3000))
        .putExtra(VideoEditActivity.KEY_TOPIC_NAME, topic)).get();
    edit.findViewById(R.id.publish).performClick();
    // TestCameraApplication starts each app signed out, so publish asks the user to sign in first;
    // confirming signs in and carries the publish on.
    ShadowDialog.getLatestDialog().findViewById(R.id.confirm_login).performClick();
    AppHarness.waitFor("the main screen", edit::isFinishing);
    Activity main = AppHarness.follow(edit);
    assertTrue(main instanceof MainActivity);

    JsonObject status = EditHarness.published(UserSession.getUserId(), topic);
    assertEquals("#短视频# #" + topic + "#", status.get("title").getAsString());
    AppHarness.waitFor("the upload to end", () -> !PublishFlag.isPublished);
    // Progress ends at exactly 100 once the upload is done.
    assertEquals(100f, PublishFlag.progressPercent, 0f);
  }

  /** The file goes up in sections of the server's size, the last one shorter, and arrives whole. */
  @Test
  public void sectionsCarryTheWholeFile() throws Exception {
    AppHarness.signIn("1002", "seed_session_1002");
    // Two 256 KiB blocks plus 5000 bytes, 529,288 in all, so the last section is shorter than the
    // rest.
    byte[] video = new byte[2 * 256 * 1024 + 5000];
    for (int i = 0; i < video.length; i++) {
      // The pattern repeats every 251 bytes, which does not divide 262,144, so each section starts
      // at a different point: byte 0 is 0 but byte 262,144 is 88, and a swapped or repeated
      // section would fail the comparison.
      video[i] = (byte) (i * 31 % 251);
    }
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sections.mp4");
    Files.write(file.toPath(), video);
    PublishEvent event = event("分段");
    VideoPublisher.getInstance().publish(file.getPath(), event, null);

    JsonObject status = EditHarness.published("1002", event.message);
    String url = status.getAsJsonArray("videos").get(0).getAsJsonObject().get("video_hd").getAsString();
    // Fetches the uploaded video_hd address and compares it byte for byte with what was written.
    try (Response uploaded = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
      assertArrayEquals(video, uploaded.body().bytes());
    }
  }

  /**
   * A second publish while one runs is refused and leaves the running one as it was; a failed
   * publish offers a retry, which publishes again.
   */
  @Test
  public void aSecondPublishIsRefusedAndAFailureOffersARetry() throws Exception {
    AppHarness.signIn("1002", "seed_session_1002");
    VideoEditActivity edit = EditHarness.edit(EditHarness.recording("running.mp4", 3000)).get();
    // Written only after the failed publish, so that publish fails and the retry finds the file.
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "later.mp4");
    PublishEvent running = event("先发");
    running.reverse = true;
    VideoPublisher.getInstance().publish(EditHarness.recording("first.mp4", 3000), running, edit);
    // Refused with a toast while the first publish still runs.
    VideoPublisher.getInstance().publish(EditHarness.recording("second.mp4", 3000), event("再发"), edit);
    assertEquals("已有视频正在发布，请稍候", ShadowToast.getTextOfLatestToast());
    // The edit screen's own publish button is refused too, with a different toast.
    edit.findViewById(R.id.publish).performClick();
    assertEquals("视频正在发布中，请稍后再试", ShadowToast.getTextOfLatestToast());
    JsonObject first = EditHarness.published("1002", running.message);
    assertEquals("7", first.getAsJsonObject("editor_ext").get("display_name").getAsString());

    AppHarness.waitFor("the upload to end", () -> !PublishFlag.isPublished);
    PublishEvent retried = event("重试");
    VideoPublisher.getInstance().publish(file.getPath(), retried, edit);
    AppHarness.settle(100);
    AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("视频发布失败", ((TextView) shadowOf(failed).getView()).getText().toString());
    // Gives the file content so that the retried publish can succeed.
    Files.write(file.toPath(), new byte[64 * 1024]);
    failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    EditHarness.published("1002", retried.message);
  }

  /** An event as the edit screen sends it for a video without effects. */
  private static PublishEvent event(String message) {
    PublishEvent event = new PublishEvent();
    event.message = message + System.nanoTime();
    // An empty sequence stack stands for no effects.
    event.sequences = new Stack<>();
    return event;
  }

  /** A story goes to StoryPublisher: a toast while it uploads, one when done, a new segment. */
  @Test
  public void storyBecomesANewSegment() throws Exception {
    AppHarness.signIn("1002", "seed_session_1002");
    // Counts segments by splitting on "segment_id": the piece count is one more than the
    // occurrences, which cancels out when comparing before and after.
    int segments = AppHarness.server("story/list", null).toString().split("segment_id").length;
    VideoEditActivity edit = EditHarness.edit(EditHarness.recording("segment.mp4", 3000)).get();
    // Switches the screen to publish as a story before publishing.
    edit.findViewById(R.id.publish_story).performClick();
    edit.findViewById(R.id.publish).performClick();
    AppHarness.waitFor("the main screen", edit::isFinishing);
    AppHarness.follow(edit);
    AppHarness.waitFor("the story to be published", () -> ShadowToast.showedToast("故事发布成功"));
    // The in-progress toast was shown earlier, so it is checked among all toasts rather than as
    // the latest.
    assertTrue(ShadowToast.showedToast("故事发布中…"));
    assertEquals(segments + 1, AppHarness.server("story/list", null).toString().split("segment_id").length);
  }
}
