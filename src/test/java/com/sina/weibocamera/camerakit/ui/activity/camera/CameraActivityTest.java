/*
 * Runs the camera screen end to end: filter, sticker and recording through to the edit screen, and
 * a sticker chosen by a link. Each test opens the screen through the ARouter path "/camera/camera"
 * and then builds the activity from the intent that navigation recorded on the application. Both
 * tests share one device set up in device(): a back camera and a paced, silent microphone.
 */
package com.sina.weibocamera.camerakit.ui.activity.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.model.entity.PublishVideo;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.common.scheme.SchemeUtil;
import com.weibo.balloonfish.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

  /** What the device has: a back camera and a microphone that delivers silence in real time. */
  @Before
  public void device() {
    // Camera id 0 is registered as back-facing, so the screen finds a back camera to open.
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, back);
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        try {
          // Paces reads at 88200 bytes per second, so a 4410-byte read sleeps 50 ms. The bytes in
          // data are left untouched and all of size is reported as read.
          Thread.sleep(size * 1000L / 88200);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        return size;
      }
    });
  }

  @Test
  @SuppressWarnings("unchecked")
  public void recordsWithFilterAndStickerIntoTheEditScreen() {
    Application app = RuntimeEnvironment.getApplication();
    // The filter list must hold at least two entries before the screen opens, because index 1 is
    // used below both in the strip and in the manager.
    AppHarness.waitFor("the server's filters", () -> FilterManager.getInstance().getFilters().size() > 1);
    ARouter.getInstance().build("/camera/camera").withBoolean("key_no_select_bar", true).navigation(app);
    // navigation only records the intent; the activity is built from it here so its extras, here
    // key_no_select_bar, reach the screen.
    CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
        shadowOf(app).getNextStartedActivity()).setup().get();

    camera.findViewById(R.id.camera_filter).performClick();
    RecyclerView filters = camera.findViewById(R.id.camera_filter_list);
    AppHarness.waitFor("the filter strip", () -> filters.getChildCount() > 1);
    // The strip child at position 1 is taken to be manager filter 1, whose id is compared later
    // with the id the edit screen receives.
    filters.getChildAt(1).performClick();
    int filterId = FilterManager.getInstance().getFilters().get(1).getId();

    camera.findViewById(R.id.camera_sticker).performClick();
    RecyclerView stickers = camera.findViewById(R.id.camera_sticker_list);
    AppHarness.waitFor("the server's stickers", () -> stickers.getChildCount() > 1);
    // Picks the second sticker, which the edit screen later reports by the name "1".
    stickers.getChildAt(1).performClick();
    ViewGroup layer = camera.findViewById(R.id.camera_effect_layer);
    AppHarness.waitFor("the sticker on the preview", () -> layer.getChildCount() > 0);

    TextView record = camera.findViewById(R.id.camera_record);
    record.performClick();
    // Frames are fed only after the button shows its recording label, so all ten arrive while
    // recording is running.
    AppHarness.waitFor("recording", () -> "停止".contentEquals(record.getText()));
    // One 640x480 frame at 1.5 bytes per pixel is 460800 bytes. Ten of these with 60 ms settles
    // between them give about 600 ms of video.
    byte[] frame = new byte[640 * 480 * 3 / 2];
    for (int i = 0; i < 10; i++) {
      camera.onPreviewFrame(frame, null);
      AppHarness.settle(60);
    }
    record.performClick();
    // follow yields the activity the camera started once recording stops, and the wait repeats
    // until it appears.
    Activity edit = AppHarness.waitFor("the edit screen", () -> AppHarness.follow(camera));

    assertTrue(edit instanceof VideoEditActivity);
    PublishVideo video = (PublishVideo) edit.getIntent().getSerializableExtra(VideoEditActivity.KEY_VIDEO);
    assertTrue(new File(video.getVideoPath()).length() > 0);
    CameraActivity.UsedFilterInfo used = ((ArrayList<CameraActivity.UsedFilterInfo>)
        edit.getIntent().getSerializableExtra(VideoEditActivity.KEY_CAMERA_USED_FILTER_INFO)).get(0);
    assertEquals(filterId, used.filterId);
    assertEquals("1", used.stickerName);
    // After the hand-off the record button is back at its idle label.
    assertEquals("拍摄", record.getText().toString());
  }

  @Test
  public void aLinkedStickerIsPreselected() {
    Application app = RuntimeEnvironment.getApplication();
    // The key_uri link names sticker "2", which should be selected without any tap.
    ARouter.getInstance().build("/camera/camera").withString("key_uri", SchemeUtil.buildUri(null, "2")).navigation(app);
    CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
        shadowOf(app).getNextStartedActivity()).setup().get();
    RecyclerView stickers = camera.findViewById(R.id.camera_sticker_list);
    ViewGroup layer = camera.findViewById(R.id.camera_effect_layer);
    AppHarness.waitFor("the linked sticker on the preview", () -> layer.getChildCount() > 0);
    // Gives the sticker list time to draw its selection marks after the sticker reaches the
    // preview.
    AppHarness.settle(100);
    // Only the linked sticker's row, at list position 2, shows the selection mark; row 0 stays
    // hidden.
    assertEquals(View.VISIBLE, stickers.getChildAt(2).findViewById(R.id.item_sticker_select).getVisibility());
    assertEquals(View.GONE, stickers.getChildAt(0).findViewById(R.id.item_sticker_select).getVisibility());
  }
}
