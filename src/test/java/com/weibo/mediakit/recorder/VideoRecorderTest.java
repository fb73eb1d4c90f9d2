/*
 * Exercises VideoRecorder on Robolectric's media codec shadows, with audio switched off. calls
 * keeps the listener callbacks in order, so a single string shows start, stop, finish and whether
 * the finish succeeded. The tests cover frames queued before stop being written, refusing to start
 * without an encoder, and how a frame whose height is not a multiple of 16 is padded before it
 * reaches the encoder.
 */
package com.weibo.mediakit.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaFormat;

import com.sina.weibocamera.AppHarness;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Each callback appends one word, so a normal run reads "started stopped finished true" and a
   * run with no callbacks leaves it empty.
   */
  private final StringBuilder calls = new StringBuilder();

  private VideoRecorder recorder(File out) {
    VideoRecorder recorder = new VideoRecorder(app, 320, 240, out.getPath(), null);
    // With audio off, only the video frames queued by the test are fed to the recorder.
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
    // A second start while recording returns false, so start reports only whether it began a new
    // recording.
    assertFalse(recorder.start());
    for (int i = 0; i < 5; i++) {
      // Each frame is 320*240*3/2 = 115200 bytes: a full-size luma plane followed by two chroma
      // planes of a quarter of that size each, the 4:2:0 YUV layout.
      recorder.queueFrame(new byte[320 * 240 * 3 / 2]);
    }
    // The frame queued after stop must change neither the callbacks nor the result, while the five
    // queued before it are still written.
    recorder.stop();
    recorder.queueFrame(new byte[320 * 240 * 3 / 2]);
    AppHarness.waitFor("the file", () -> calls.indexOf("finished") >= 0);
    assertEquals("started stopped finished true", calls.toString());
    assertTrue(out.length() > 0);
    // No clip_temp.mp4 may be left beside the finished file.
    assertFalse(new File(app.getFilesDir(), "clip_temp.mp4").exists());
  }

  @Test
  public void withoutAnEncoderItDoesNotStart() {
    // Resetting the codec list removes every encoder, so start has nothing to open and must fail
    // without any callback.
    ShadowMediaCodecList.reset();
    VideoRecorder recorder = recorder(new File(app.getFilesDir(), "none.mp4"));
    assertFalse(recorder.start());
    assertFalse(recorder.isRecording());
    AppHarness.settle(100);
    assertEquals("", calls.toString());
  }

  /** A height that is no multiple of 16 reaches the encoder laid out for the aligned height. */
  @Test
  public void framesReachTheEncoderLaidOutForItsAlignedSize() {
    List<byte[]> input = new CopyOnWriteArrayList<>();
    // The fake encoder keeps a copy of each input and passes it through unchanged; both buffer
    // sizes, 1 << 17 = 131072 bytes, are larger than the 92160-byte padded frame. A copy-on-write
    // list lets the test read the copies while the codec side adds to them.
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 17, 1 << 17, (in, out) -> {
      byte[] data = new byte[in.remaining()];
      in.get(data);
      input.add(data);
      out.put(data);
    }));
    try {
      VideoRecorder recorder = new VideoRecorder(app, 320, 180, new File(app.getFilesDir(), "wide.mp4").getPath(), null);
      recorder.setAudioEnabled(false);
      byte[] frame = new byte[320 * 180 * 3 / 2];
      // The luma plane stays zero and the chroma planes are filled with 7, so the byte values show
      // where the encoder's input puts the chroma.
      Arrays.fill(frame, 320 * 180, frame.length, (byte) 7);
      assertTrue(recorder.start());
      recorder.queueFrame(frame);
      recorder.stop();
      AppHarness.waitFor("the frame", () -> !input.isEmpty());
      // A height of 180 rounds up to 192, the next multiple of 16, so the encoder gets 320*192*3/2
      // = 92160 bytes. Offset 320*180 = 57600, where the source chroma began, now falls in the
      // padded luma and reads 0, while chroma starts at 320*192 = 61440 and holds the 7s.
      assertEquals(320 * 192 * 3 / 2, input.get(0).length);
      assertEquals(0, input.get(0)[320 * 180]);
      assertEquals(7, input.get(0)[320 * 192]);
    } finally {
      // Clearing the codecs in finally keeps the added encoder out of other tests, even when an
      // assertion fails.
      ShadowMediaCodec.clearCodecs();
    }
  }
}
