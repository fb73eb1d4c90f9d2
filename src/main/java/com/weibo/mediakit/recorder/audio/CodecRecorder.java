/*
 * Records camera preview frames and, optionally, microphone audio into one MP4. queueFrame takes
 * frames from any thread. start builds the muxer, the video encoder and the audio recorder, then
 * starts a worker thread that converts each queued frame to the encoder's YUV layout, stamps it
 * and encodes it. stop only clears the recording flag; the worker then empties the queue, stops
 * audio, releases everything and posts onFinished with whether the file was written. Listener
 * calls are posted to the main looper.
 */
package com.weibo.mediakit.recorder.audio;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weibo.mediakit.MediaFormats;
import com.weibo.mediakit.recorder.Recorder;
import com.weibo.mediakit.recorder.RecorderListener;
import com.weibo.mediakit.util.SizeUtil;
import com.weibo.mediakit.util.YuvWrapper;
import com.weibo.mediakit.video.VideoEncoder;
import com.weibo.soundtouch.SoundTouch;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records preview frames (NV21) and the microphone straight into one MP4: the H.264 encoder and
 * the AAC AudioRecorder write into a shared CodecMuxer, so no merge step is needed.
 */
public class CodecRecorder implements Recorder {
    private final int width;
    private final int height;
    private final String outputName;
    private final SoundTouch soundTouch;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bounded at 256 frames; offer drops a frame when the queue is full rather than blocking the
     * caller.
     */
    private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>(256);
    private boolean audioEnabled = true;
    private RecorderListener listener;
    /**
     * Volatile because the worker thread reads it while other threads set it.
     */
    private volatile boolean recording;

    private CodecMuxer muxer;
    private VideoEncoder videoEncoder;
    private AudioRecorder audioRecorder;
    private YuvWrapper yuvConverter;
    private byte[] yuvBuffer;
    private int colorFormat;
    private long startTimeUs;
    private long lastPtsUs;

    public CodecRecorder(Context context, int width, int height, String outputName, SoundTouch soundTouch) {
        this.width = width;
        this.height = height;
        this.outputName = outputName;
        this.soundTouch = soundTouch;
    }

    @Override
    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void queueFrame(byte[] data) {
        if (recording) {
            queue.offer(data);
        }
    }

    @Override
    public boolean start() {
        if (recording) {
            return false;
        }
        // The encoder size is rounded up to a multiple of 16, while queued frames keep width by
        // height.
        final int fixWidth = SizeUtil.align(width);
        final int fixHeight = SizeUtil.align(height);
        try {
            colorFormat = MediaFormats.getColorFormat();
            // Zero means no supported color format was found.
            if (colorFormat == 0) {
                throw new IOException("couldn't find a support color format");
            }
            // Two tracks with audio, so the muxer waits for both formats before it starts.
            muxer = new CodecMuxer(outputName, audioEnabled ? 2 : 1);
            videoEncoder = new VideoEncoder(MediaFormats.createVideoFormat(fixWidth, fixHeight,
                    colorFormat), muxer);
            if (audioEnabled) {
                audioRecorder = new AudioRecorder(muxer, null, soundTouch);
                audioRecorder.setup();
            }
        } catch (Exception e) {
            Log.w(CodecRecorder.class.getSimpleName(), Log.getStackTraceString(e));
            // Frees whatever was built before the failure.
            release();
            return false;
        }
        yuvConverter = new YuvWrapper(fixWidth, fixHeight);
        // YUV 4:2:0 takes 1.5 bytes per pixel: 1920x1080 aligns to 1920x1088, giving 3,133,440
        // bytes.
        yuvBuffer = new byte[fixWidth * fixHeight * 3 / 2];
        queue.clear();
        startTimeUs = System.nanoTime() / 1000;
        lastPtsUs = 0;
        // Set before the worker starts, so its loop does not end at once.
        recording = true;
        if (audioRecorder != null) {
            audioRecorder.start();
        }
        new Thread(this::encodeLoop, "CodecRecorder").start();
        post(() -> listener.onStarted());
        return true;
    }

    /** Frames already queued are still encoded; onFinished follows once the file is written. */
    @Override
    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        post(() -> listener.onStopped());
    }

    private void encodeLoop() {
        // Keeps going after stop until the queue is empty, so frames queued before stop are still
        // encoded.
        while (recording || !queue.isEmpty()) {
            byte[] frame;
            try {
                // The 50 ms timeout lets the loop notice that recording stopped when no frame
                // comes.
                frame = queue.poll(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt still falls through to finish the file below.
                break;
            }
            if (frame == null) {
                continue;
            }
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                yuvConverter.convertToPlanar(frame, width, height, yuvBuffer);
            } else {
                yuvConverter.convertToSemiPlanar(frame, width, height, yuvBuffer);
            }
            // Times strictly increase: two frames read at 40,000 µs get 40,000 and 40,001.
            lastPtsUs = Math.max(System.nanoTime() / 1000 - startTimeUs, lastPtsUs + 1);
            videoEncoder.encodeFrame(yuvBuffer, yuvBuffer.length, lastPtsUs);
        }
        if (audioRecorder != null) {
            try {
                audioRecorder.stop();
            } catch (IllegalStateException e) {
                Log.w(CodecRecorder.class.getSimpleName(), Log.getStackTraceString(e));
            }
        }
        // Audio is stopped first, so its drained end of stream reaches the muxer before finish.
        boolean success = release();
        post(() -> listener.onFinished(success));
    }

    private boolean release() {
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }
        // finish gives false when the muxer never started or stopping it failed.
        boolean written = muxer != null && muxer.finish();
        muxer = null;
        return written;
    }

    private void post(Runnable runnable) {
        // Nothing is posted while no listener is set.
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }
}
