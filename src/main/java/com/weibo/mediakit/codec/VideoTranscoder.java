/*
 * Reverses a clip's video. Each decoded frame is appended to a temp file, with its byte offset and
 * time kept in lists. The frames are then read back last to first and fed to a video encoder that
 * writes into a new MP4 muxer. The result counts as written only if the encoder's output format
 * started the muxer. The encoder, muxer and temp file are cleaned up on success and on failure.
 */
package com.weibo.mediakit.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.weibo.mediakit.MediaFormats;
import com.weibo.mediakit.MediaTools;
import com.weibo.mediakit.muxer.MuxerWrapper;
import com.weibo.mediakit.video.VideoEncoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Re-encodes video: reversing a clip decodes its frames and encodes them again last to first.
 */
public class VideoTranscoder {

    /** A render engine that draws each frame (at its time in microseconds) from its texture. */
    public interface FrameListener {
        void onFrame(long timestampUs);

        SurfaceTexture getSurfaceTexture();
    }

    /**
     * Writes the video of src played backwards to out, without sound. The decoded frames wait in
     * a temp file next to out.
     */
    public static boolean reverse(String src, String out) {
        File frames = new File(out + ".frames");
        List<Long> times = new ArrayList<>();
        List<Long> offsets = new ArrayList<>();
        // One-slot array so the lambda can store the decoder's output format; each frame
        // overwrites it, so the last one stays.
        MediaFormat[] decoded = {null};
        MuxerWrapper muxer = null;
        VideoEncoder encoder = null;
        try (RandomAccessFile store = new RandomAccessFile(frames, "rw")) {
            boolean ok = MediaTools.decode(src, "video/", (buffer, info, format) -> {
                decoded[0] = format;
                offsets.add(store.length());
                times.add(info.presentationTimeUs);
                byte[] frame = new byte[info.size];
                buffer.get(frame);
                store.seek(store.length());
                store.write(frame);
            });
            if (!ok || times.isEmpty()) {
                return false;
            }
            // A closing offset lets frame i be read as the bytes from offsets[i] to offsets[i +
            // 1].
            offsets.add(store.length());
            MediaFormat format = decoded[0];
            // Falls back to semi-planar YUV 4:2:0 when the decoder's format names no color format.
            int color = format.containsKey(MediaFormat.KEY_COLOR_FORMAT) ? format.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                    : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            muxer = new MuxerWrapper(new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4));
            encoder = new VideoEncoder(MediaFormats.createVideoFormat(format.getInteger(MediaFormat.KEY_WIDTH),
                    format.getInteger(MediaFormat.KEY_HEIGHT), color), muxer);
            long last = times.get(times.size() - 1);
            for (int i = times.size() - 1; i >= 0; i--) {
                byte[] frame = new byte[(int) (offsets.get(i + 1) - offsets.get(i))];
                store.seek(offsets.get(i));
                store.readFully(frame);
                // The new time is last minus the old one: with frames at 0, 33333 and 66666 µs,
                // the 66666 frame goes out at 0 and the 0 frame at 66666.
                encoder.encodeFrame(frame, frame.length, last - times.get(i));
            }
            // A new MuxerWrapper expects one track, so it starts once the encoder adds its video
            // track.
            return muxer.isStarted();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (encoder != null) {
                encoder.release();
            }
            if (muxer != null) {
                muxer.finish();
            }
            // The store is already closed here, because try-with-resources closes it before
            // finally runs.
            frames.delete();
        }
    }
}
