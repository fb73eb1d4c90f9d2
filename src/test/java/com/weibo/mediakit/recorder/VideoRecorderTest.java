package com.weibo.mediakit.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sina.weibocamera.AppHarness;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final StringBuilder calls = new StringBuilder();

  private VideoRecorder recorder(File out) {
    VideoRecorder recorder = new VideoRecorder(app, 320, 240, out.getPath(), null);
    recorder.setAudioEnabled(false);
    recorder.setListener(new RecorderListener() {
      @Override
      public void onStarted() {
        calls.append("started ");
      }

      @Override
      public void onStopped() {
        calls.append("stopped ");
      }

      @Override
      public void onFinished(boolean success) {
        calls.append("finished ").append(success);
      }
    });
    return recorder;
  }

  @Test
  public void framesQueuedBeforeStopAreWrittenThenTheFileFinishes() {
    File out = new File(app.getFilesDir(), "clip.mp4");
    VideoRecorder recorder = recorder(out);
    assertTrue(recorder.start());
    assertFalse(recorder.start());
    for (int i = 0; i < 5; i++) {
      recorder.queueFrame(new byte[320 * 240 * 3 / 2]);
    }
    recorder.stop();
    recorder.queueFrame(new byte[320 * 240 * 3 / 2]);
    AppHarness.waitFor("the file", () -> calls.indexOf("finished") >= 0);
    assertEquals("started stopped finished true", calls.toString());
    assertTrue(out.length() > 0);
    assertFalse(new File(app.getFilesDir(), "clip_temp.mp4").exists());
  }

  @Test
  public void withoutAnEncoderItDoesNotStart() {
    ShadowMediaCodecList.reset();
    VideoRecorder recorder = recorder(new File(app.getFilesDir(), "none.mp4"));
    assertFalse(recorder.start());
    assertFalse(recorder.isRecording());
    AppHarness.settle(100);
    assertEquals("", calls.toString());
  }
}
