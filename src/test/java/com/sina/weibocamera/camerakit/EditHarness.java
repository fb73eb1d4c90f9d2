package com.sina.weibocamera.camerakit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.model.entity.PublishVideo;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the camera kit's tests share: recordings the device knows, screens opened for a result. */
public final class EditHarness {

  private EditHarness() {
  }

  /** A recording in the app's files that the device's media stack can read. */
  public static String recording(String name, int durationMs) throws IOException {
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    Files.copy(Paths.get("stubs/media/video1.mp4"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    register(file.getPath(), durationMs);
    return file.getPath();
  }

  /** Tells the media stack about the video at path: 720x1280, a video and a sound track. */
  public static void register(String path, int durationMs) {
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
    DataSource source = DataSource.toDataSource(path);
    ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 720, 1280), new byte[4096]);
    ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[1024]);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
        Uri.fromFile(new File(path))), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
  }

  /** The camera's request to edit a recording. */
  public static Intent intent(String path) {
    return new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
        .putExtra(VideoEditActivity.KEY_VIDEO, new PublishVideo(path));
  }

  public static ActivityController<VideoEditActivity> edit(String path) {
    return edit(intent(path));
  }

  /** The edit screen on a recording, as the camera opens it. */
  public static ActivityController<VideoEditActivity> edit(Intent intent) {
    ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
    AppHarness.settle(300);
    return controller;
  }

  /** Starts the screen that the given one asked for with a result, as the system would. */
  public static Activity openForResult(Activity from) throws ClassNotFoundException {
    Intent next = shadowOf(from).peekNextStartedActivityForResult().intent;
    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(type, next).setup().get();
  }

  /** Hands the result of a screen that has finished to the screen that asked for it. */
  public static void returnResult(Activity from, Activity finished) {
    assertTrue(finished.isFinishing());
    shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
  }

  /** The status of uid whose title holds words, once the server has it and its report. */
  public static JsonObject published(String uid, String words) {
    return AppHarness.waitFor("the published status", () -> {
      JsonObject found = null;
      for (JsonObject status : AppHarness.statuses("user/show?count=50&ouid=" + uid, null)) {
        if (status.get("title").getAsString().contains(words) && status.has("editor_ext")) {
          found = status;
        }
      }
      return found;
    });
  }

  /** The media players the app creates from now on. */
  public static List<ShadowMediaPlayer> players() {
    List<ShadowMediaPlayer> players = new ArrayList<>();
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    return players;
  }

  /** A finger's touch on the view at x, y (in its own coordinates), now. */
  public static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
  }
}
