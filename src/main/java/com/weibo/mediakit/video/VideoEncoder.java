/*
 * Wraps a MediaCodec encoder built from the given format and started at once. encodeFrame copies
 * one raw frame in and then drains all ready output. The first output format becomes the video
 * track.
 */
package com.weibo.mediakit.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.weibo.mediakit.muxer.MuxerWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes raw YUV frames with MediaCodec. The output format becomes the muxer's video track, and
 * each encoded frame goes to the callback, which writes it, or else straight to the muxer.
 */
public class VideoEncoder {
    private final MediaCodec codec;
    private final MuxerWrapper muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private VideoEncoderCallback callback;

    public VideoEncoder(MediaFormat format, MuxerWrapper muxer) throws IOException {
        this.muxer = muxer;
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    public void setCallback(VideoEncoderCallback callback) {
        this.callback = callback;
    }

    public void encodeFrame(byte[] data, int length, long presentationTimeUs) {
        // Waits up to 10 ms; with no free input buffer the frame is dropped, but output is still
        // drained.
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            // A frame larger than the input buffer is cut to fit.
            int n = Math.min(length, input.remaining());
            input.put(data, 0, n);
            codec.queueInputBuffer(index, 0, n, presentationTimeUs, 0);
        }
        drain();
    }

    private void drain() {
        while (true) {
            // Non-blocking; codes other than try-again-later and a format change just loop again.
            int index = codec.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxer.addTrack(MuxerWrapper.TrackType.VIDEO, codec.getOutputFormat());
            } else if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer output = codec.getOutputBuffer(index);
                    // Position and limit bound the buffer to this sample's bytes for the callback
                    // or the muxer.
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    if (callback != null) {
                        callback.onEncodedFrame(output, info);
                    } else {
                        muxer.writeSampleData(MuxerWrapper.TrackType.VIDEO, output, info);
                    }
                }
                codec.releaseOutputBuffer(index, false);
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
        }
    }

    public void release() {
        try {
            // Errors from stop are printed, so the codec is still released.
            codec.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        codec.release();
    }
}
