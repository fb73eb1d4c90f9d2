/*
 * Checks video trimming: a gallery video imported from the camera screen is trimmed into the edit
 * screen, and the crop bar's handles keep a minimum range and stay on the bar. The first test
 * registers a 3 s video with the shadow metadata retriever and extractor, under the data sources
 * the screens read it by. drag() moves whichever handle is nearest, with handle positions given as
 * fractions of the bar's width.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.EditHarness;
import com.sina.weibocamera.camerakit.model.entity.PublishVideo;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.camerakit.ui.view.VideoCropBar;
import com.weibo.balloonfish.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** Drags the handle nearest to from over to to (fractions of the bar). */
  private static void drag(View bar, float from, float to) {
    // Every touch is at y = 10, and x is the fraction multiplied by the bar's current width, so
    // the bar must be laid out first.
    EditHarness.touch(bar, MotionEvent.ACTION_DOWN, from * bar.getWidth(), 10);
    EditHarness.touch(bar, MotionEvent.ACTION_MOVE, to * bar.getWidth(), 10);
    EditHarness.touch(bar, MotionEvent.ACTION_UP, to * bar.getWidth(), 10);
  }

  @Test
  public void aGalleryVideoIsTrimmedIntoTheEditScreen() {
    // the gallery's video, as the device's media framework knows it: 3 s long
    Uri video = Uri.parse("content://media/external/video/media/7");
    // Duration of 3000 ms, which the tip shows as "3.0".
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, video),
        MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    // One 8x8 frame at time 0 gives the screen a thumbnail to show.
    ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(app, video), 0,
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    // The extractor data source is registered with null headers next to the URI, so a lookup that
    // passes no headers finds this track.
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, video, null),
        MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[4096]);

    ARouter.getInstance().build("/camera/camera").navigation(app);
    CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
        shadowOf(app).getNextStartedActivity()).setup().get();
    camera.findViewById(R.id.camera_import).performClick();
    Intent pick = shadowOf(camera).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    // Hands the gallery URI back as the picker's result, which leads the camera screen to open the
    // crop screen.
    shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
    Activity crop = AppHarness.follow(camera);
    // Lets the crop screen read the video and draw its bar before the tip is checked.
    AppHarness.settle(100);

    TextView tip = crop.findViewById(R.id.crop_tip);
    assertEquals("已选取 3.0 秒", tip.getText().toString());
    // Moving the end handle from the right edge to the middle keeps 0.5 × 3000 ms, shown as "1.5".
    drag(crop.findViewById(R.id.crop_bar), 1f, 0.5f);
    assertEquals("已选取 1.5 秒", tip.getText().toString());

    crop.findViewById(R.id.crop_done).performClick();
    // The edit screen starts only after the trim has run, so the test waits until some activity
    // has been started.
    AppHarness.waitFor("the edit screen", () -> shadowOf(crop).peekNextStartedActivity() != null);
    Intent edit = shadowOf(crop).getNextStartedActivity();
    assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
    PublishVideo trimmed = (PublishVideo) edit.getSerializableExtra(VideoEditActivity.KEY_VIDEO);
    // The trimmed file passed to the edit screen must not be empty.
    assertTrue(new File(trimmed.getVideoPath()).length() > 0);
    assertTrue(crop.isFinishing());
  }

  @Test
  public void theRangeKeepsItsMinimumAndStaysOnTheBar() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    VideoCropBar bar = new VideoCropBar(host, null);
    host.setContentView(bar);
    // Lets the bar be laid out so that getWidth() is not zero for drag().
    AppHarness.settle(50);
    bar.setMinRange(0.25f);
    // Minimum range is 0.25, and the end is at 1, so the start stops at 1 − 0.25 = 0.75 rather
    // than 0.9.
    drag(bar, 0f, 0.9f);
    assertEquals(0.75f, bar.getStart(), 0.01f);
    // The grab at 1 takes the end handle, which cannot go below start + 0.25 = 1, so it stays at
    // 1.
    drag(bar, 1f, 0.1f);
    assertEquals(1f, bar.getEnd(), 0.01f);
    // The grab at 0.7 is nearest the start at 0.75. A target of −0.5 is clamped to 0, so the start
    // stays on the bar.
    drag(bar, 0.7f, -0.5f);
    assertEquals(0f, bar.getStart(), 0.01f);
    // With the start at 0, the grab at 0.9 takes the end handle. The end moves to 0.6, which still
    // leaves more than 0.25, and the start does not move.
    drag(bar, 0.9f, 0.6f);
    assertEquals(0.6f, bar.getEnd(), 0.01f);
    assertEquals(0f, bar.getStart(), 0.01f);
  }
}
