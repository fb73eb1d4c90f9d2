/*
 * Records raw camera frames and, optionally, microphone audio into one output file. Queued frames
 * are converted to the encoder's YUV layout and encoded on a background thread into a video-only
 * temporary MP4. Audio is captured separately, optionally processed by SoundTouch, and written to
 * a temporary AAC file. start() sets up both paths and launches the thread; stop() halts audio
 * capture and tells the thread to finish. The thread drains the remaining frames, releases
 * everything, then merges the two temporary files into outputName, or just renames the MP4 when
 * audio is off. Listener callbacks are always posted to the main looper.
 */
package com.weibo.mediakit.recorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weibo.mediakit.AudioVideoMerger;
import com.weibo.mediakit.MediaFormats;
import com.weibo.mediakit.audio.AudioCapture;
import com.weibo.mediakit.audio.AudioWriter;
import com.weibo.mediakit.muxer.MuxerWrapper;
import com.weibo.mediakit.video.VideoEncoder;
import com.weibo.mediakit.video.VideoEncoderCallback;
import com.weibo.mediakit.util.FileUtil;
import com.weibo.mediakit.util.SizeUtil;
import com.weibo.mediakit.util.YuvWrapper;
import com.weibo.soundtouch.SoundTouch;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoRecorder implements AudioCapture.AudioCaptureCallback, Recorder {
    class Frame {
        byte[] data;

        Frame(byte[] data) {
            this.data = data;
        }
    }

    /**
     * Bounded at 256 frames: offer() drops a frame when the queue is full instead of blocking the
     * thread that delivers frames.
     */
    private BlockingQueue<Frame> queue = new LinkedBlockingQueue<Frame>(256);

    private MediaMuxer muxer;
    private VideoEncoder videoEncoder;

    private AudioWriter audioWriter;
    private SoundTouch soundTouch;
    private AudioCapture audioSource;
    /**
     * Volatile because queueFrame reads it on the frame-delivery thread while start and stop
     * change it.
     */
    private volatile boolean recording = false;
    private boolean audioEnabled = true;
    private RecorderListener listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private int colorFormat;
    private EncodeThread encodeThread;
    /**
     * Written in the encoder output callback and read by nextPresentationTimeUs, so timestamps
     * written to the muxer never go backwards.
     */
    private long lastPtsUs = 0;
    private long frameCount;
    private long encodeTimeTotal;

    private final int width;
    private final int height;
    private final String outputName;
    private Context appContext;

    /**
     * One buffer is reused for every converted frame; only EncodeThread writes it.
     */
    private byte[] yuvBuffer;
    private YuvWrapper yuvConverter;

    /**
     * Both temp paths come from outputName in the constructor and stay the same for every
     * recording made by this instance.
     */
    private String tempAacPath;
    private String tempMp4Path;

    public VideoRecorder(Context context, int width, int height, String outputName, SoundTouch soundTouch) {
        this.appContext = context.getApplicationContext();
        this.width = width;
        this.height = height;
        this.outputName = outputName;
        this.soundTouch = soundTouch;

        // strip only the file extension, not dots in directory names
        int dot = this.outputName.lastIndexOf('.');
        // Example: "/sdcard/v1.0/clip.mp4" has its last dot after the last slash, so the base is
        // "/sdcard/v1.0/clip". For "/sdcard/v1.0/clip" the last dot is before the last slash, so
        // the name is kept whole and gives "/sdcard/v1.0/clip_temp.aac". A name with neither dot
        // nor slash compares -1 with -1 and is also kept whole.
        String base = dot > this.outputName.lastIndexOf('/') ? this.outputName.substring(0, dot) : this.outputName;
        this.tempAacPath = base + "_temp.aac";
        this.tempMp4Path = base + "_temp.mp4";
    }

    /**
     * Setup reads this only in start(), but EncodeThread reads it again after draining to choose
     * between merge and rename. Changing it mid-recording therefore changes how the recording is
     * finished.
     */
    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * The array is queued as is, without a copy, so the caller must not refill it until it has
     * been encoded.
     */
    public void queueFrame(byte[] data) {
        if (this.recording) {
            this.queue.offer(new Frame(data));
        }
    }

    public boolean start() {
        // A stopped recording whose thread still drains would release this one's muxer and audio.
        if (recording || (encodeThread != null && encodeThread.isAlive())) {
            return false;
        }

        // Set before setup, so frames queued during setup are kept and drained once the thread
        // runs. On failure, release() clears both the flag and the queue.
        recording = true;
        try {
            setupVideoEncoder();
            if (audioEnabled) {
                setupAudioEncoder();
            }
        } catch (Exception ex) {
            Log.w(VideoRecorder.class.getSimpleName(), Log.getStackTraceString(ex));
            // Frees whatever the partial setup created. Errors from that cleanup are caught and
            // logged inside release().
            release();
            return false;
        }

        // A fresh thread is created for each recording; its running flag starts as true.
        encodeThread = new EncodeThread();
        encodeThread.start();
        if (audioSource != null) {
            audioSource.start();
        }

        // onStarted is posted, so it runs after start() has returned when start() is called on the
        // main thread.
        notifyStarted();
        return true;
    }

    public void stop() {
        if (!recording) {
            return;
        }

        // Cleared first so queueFrame stops adding frames while the thread drains the backlog.
        recording = false;

        // Audio capture stops first, so no audio callback writes while the thread releases.
        if (audioSource != null) {
            try {
                audioSource.stop();
            } catch (IllegalStateException ex) {
                Log.w(VideoRecorder.class.getSimpleName(), Log.getStackTraceString(ex));
            }
        }

        // stop() does not wait for the thread. The thread finishes the queued frames, releases the
        // resources and posts onFinished, so onStopped is always posted before onFinished.
        encodeThread.running = false;

        notifyStopped();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Called by EncodeThread once the queue is drained, and by start() when setup fails. Stopping
     * the muxer is what completes the temporary MP4 before it is merged or renamed.
     */
    public void release() {
        recording = false;
        queue.clear();

        try {
            if (videoEncoder != null) {
                videoEncoder.release();
                videoEncoder = null;
            }
            if (audioSource != null) {
                audioSource.release();
            }
            if (audioWriter != null) {
                audioWriter.close();
            }
            if (soundTouch != null) {
                soundTouch.clear();
            }
            if (muxer != null) {
                try {
                    // The finally block releases the muxer even when stop() throws; the exception
                    // then reaches the outer catch and is only logged.
                    muxer.stop();
                } finally {
                    muxer.release();
                }
            }
        } catch (Exception ex) {
            Log.w(VideoRecorder.class.getSimpleName(), Log.getStackTraceString(ex));
        }
    }

    @Override
    public void processAudio(byte[] data) {
        // receiveSamples is called until it returns 0, appending that many bytes each time, so this
        // chunk's output is collected in one array.
        if (soundTouch != null) {
            final byte[] buffer = new byte[4096];
            soundTouch.putSamples(data);
            final ArrayList<Byte> sound = new ArrayList<Byte>();
            int receive;
            do {
                receive = soundTouch.receiveSamples(buffer);
                for (int i = 0; i < receive; ++i) {
                    sound.add(buffer[i]);
                }
            } while (receive != 0);

            // Example: receive calls returning 4096, 1200 and then 0 give a 5296-byte chunk.
            data = new byte[sound.size()];
            for (int i = 0; i < data.length; ++i) {
                data[i] = sound.get(i);
            }
        }

        // The timestamp is the wall-clock time of arrival in microseconds, for example
        // 1,500,000,000 ns becomes 1,500,000 µs. It is not derived from the sample count.
        long audioTime = System.nanoTime() / 1000;
        this.audioWriter.write(data, audioTime);
    }

    private void setupVideoEncoder() throws Exception {
        // The encoder is configured with the aligned size; frame conversion reads the source width
        // and height and writes the aligned layout.
        final int fixWidth = SizeUtil.align(width);
        final int fixHeight = SizeUtil.align(height);
        // YUV420 uses 12 bits per pixel, so 640x480 needs 640*480*3/2 = 460800 bytes. The buffer
        // is laid out for the encoder's aligned size: 640x360 gives 640*368*3/2.
        this.yuvBuffer = new byte[fixWidth * fixHeight * 3 / 2];
        this.yuvConverter = new YuvWrapper(fixWidth, fixHeight);

        // Zero means no usable color format was found. The exception makes start() release and
        // return false.
        this.colorFormat = MediaFormats.getColorFormat();
        if (this.colorFormat == 0) {
            throw new IOException("couldn't find a support color format");
        }

        // create muxer
        muxer = new MediaMuxer(tempMp4Path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        final MuxerWrapper muxerWrapper = new MuxerWrapper(muxer);
        // Only one track is declared, because audio goes to the separate AAC file and is combined
        // later.
        muxerWrapper.setTrackCount(1);

        Log.i(VideoRecorder.class.getSimpleName(), "source resolution:" + this.width + "x" + this.height + " fix resolution:" + fixWidth + "x" + fixHeight);

        // input format
        MediaFormat format = MediaFormats.createVideoFormat(fixWidth, fixHeight, colorFormat);
        // 创建编码器
        videoEncoder = new VideoEncoder(format, muxerWrapper);
        videoEncoder.setCallback(new VideoEncoderCallback() {
            @Override
            public void onEncodedFrame(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
                // The encoder's own timestamp is replaced by a fresh one taken at output time.
                // Storing it in lastPtsUs afterwards keeps the next frame from getting an earlier
                // time.
                bufferInfo.presentationTimeUs = nextPresentationTimeUs();
                muxerWrapper.writeSampleData(MuxerWrapper.TrackType.VIDEO, outputBuffer, bufferInfo);
                lastPtsUs = bufferInfo.presentationTimeUs;
            }
        });
    }


    private void setupAudioEncoder() throws Exception {
        audioSource = new AudioCapture();
        audioSource.open();
        audioSource.setCallback(this);

        // The writer and SoundTouch are configured from the capture's own format so that all three
        // agree on the sample layout.
        int sampleRate = audioSource.getSampleRate();
        int channelCount = audioSource.getChannelCount();
        int bitDepth = audioSource.getBitDepth();

        audioWriter = new AudioWriter(tempAacPath);
        audioWriter.init(sampleRate, channelCount);

        if (soundTouch != null) {
            // Bit depth over 8 gives bytes per sample, for example 16 bits gives 2.
            soundTouch.setup(channelCount, sampleRate, bitDepth / 8);
        }
    }

    /**
     * Only EncodeThread calls this, and only after seeing a non-empty queue. With a single
     * consumer, poll() returns a frame.
     */
    private void encodeVideoFrame() {
        frameCount++;
        final Frame frame = this.queue.poll();

        long startTime = System.currentTimeMillis();
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                yuvConverter.convertToPlanar(frame.data, width, height, yuvBuffer);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                yuvConverter.convertToSemiPlanar(frame.data, width, height, yuvBuffer);
                break;
            default:
                // Any other color format skips the frame. frameCount has already been incremented,
                // but no encode time is added.
                return;
        }

        // The whole aligned buffer is submitted, and its timestamp is taken at input time. The
        // output callback later overwrites that timestamp.
        videoEncoder.encodeFrame(yuvBuffer, yuvBuffer.length, nextPresentationTimeUs());

        long endTime = System.currentTimeMillis();
        encodeTimeTotal += (endTime - startTime);
    }

    // never returns a timestamp earlier than the last one written to the muxer
    private long nextPresentationTimeUs() {
        long presentationTimeUs = System.nanoTime() / 1000;
        if (presentationTimeUs < lastPtsUs) {
            // Example: if now is 1000 µs and the last written time is 1200 µs, adding 200 returns
            // 1200, equal to the last time rather than earlier.
            presentationTimeUs += lastPtsUs - presentationTimeUs;
        }
        return presentationTimeUs;
    }

    private boolean mergeAudioVideo() {
        // Makes up to three attempts, 800 ms apart. The temp files are deleted only on success, so
        // a failed merge leaves both on disk.
        int retry = 0;
        boolean success = false;
        do {
            ++retry;
            success = AudioVideoMerger.mergeAudio(tempMp4Path, tempAacPath, outputName, appContext);
            // Trace: attempt 1 fails and sleeps, attempt 2 fails and sleeps, attempt 3 fails and
            // the loop breaks. Any success breaks at once.
            if (!success && retry < 3) {
                try {
                    Thread.sleep(800);
                } catch (final InterruptedException e) {
                    // ignore;
                }
            } else {
                break;
            }
        } while (true);

        if (success) {
            FileUtil.delete(tempMp4Path);
            FileUtil.delete(tempAacPath);
        }

        return success;
    }

    /**
     * Posting to the main looper makes listener callbacks run on the UI thread, whichever thread
     * called start, stop or the finishing thread.
     */
    private void notifyStarted() {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStarted();
                }
            });
        }
    }

    private void notifyStopped() {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStopped();
                }
            });
        }
    }

    private void notifyFinished(final boolean success) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinished(success);
                }
            });
        }
    }

    private class EncodeThread extends Thread {
        /**
         * Volatile because stop() clears it from the caller's thread while run() polls it.
         */
        private volatile boolean running = true;

        public void run() {
            while (true) {
                // The loop exits only once it has been stopped and the queue is empty, so frames
                // queued before stop() are still encoded.
                if (this.running == false && queue.size() == 0) {
                    break;
                }

                if (queue.size() > 0) {
                    if (muxer != null) {
                        encodeVideoFrame();
                    }
                } else {
                    try {
                        // When idle, the loop polls every 50 ms instead of blocking on the queue.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }

            if (frameCount > 0) {
                // Integer division in ms: 950 ms over 30 frames gives 31.
                long encodeTimeAvg = encodeTimeTotal / frameCount;
                Log.i(VideoRecorder.class.getSimpleName(), "Total frame: " + frameCount + " Encode frame avg: " + encodeTimeAvg + "ms");
            }

            // Releasing first stops the muxer and closes the AAC writer, so both temp files are
            // complete before they are merged or renamed.
            release();

            // 合并
            boolean success = false;
            if (audioEnabled) {
                // 同时将音频和视频封装到MP4
                success = mergeAudioVideo();
            } else {
                File file = new File(tempMp4Path);
                if (file.exists()) {
                    // renameTo reports failure as false, and that result goes to the listener. A
                    // missing temp MP4 also yields false.
                    success = file.renameTo(new File(outputName));
                }
            }

            notifyFinished(success);
        }
    }
}
