/*
 * Pushes PCM through an AAC MediaCodec that the subclass creates in setup, and writes the encoded
 * samples to the shared muxer as its audio track. start sets the clock origin and lets encodeFrame
 * accept input. stop shuts that gate, sends end of stream and drains to it, and release then frees
 * the codec.
 */
package com.weibo.mediakit.recorder.audio;

import android.media.MediaCodec;

import com.weibo.mediakit.MediaTools;
import com.weibo.mediakit.muxer.MuxerWrapper;

/**
 * Feeds PCM to an AAC encoder (made by the subclass in setup) and writes its output to the
 * shared muxer as the audio track. Times run from start() on and never go back.
 */
abstract class BaseAudioRecorder {
    protected final CodecMuxer muxer;
    protected MediaCodec encoder;
    protected int trackIndex = -1;
    protected boolean started;
    protected boolean eosReceived;

    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private long startTimeUs;
    private long lastTimeUs;

    BaseAudioRecorder(CodecMuxer muxer) {
        this.muxer = muxer;
    }

    protected abstract void setup() throws Exception;

    protected void start() {
        startTimeUs = System.nanoTime() / 1000;
        lastTimeUs = 0;
        started = true;
    }

    /** Ends the stream and writes what the encoder still holds. */
    protected void stop() {
        if (!started) {
            return;
        }
        // Cleared first, so encodeFrame drops further PCM and drainEncoder waits up to 10 ms per
        // dequeue while it looks for end of stream.
        started = false;
        int index = encoder.dequeueInputBuffer(10000);
        if (index >= 0) {
            // The end-of-stream buffer gets a time no earlier than the last one given out.
            encoder.queueInputBuffer(index, 0, 0, nextPresentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            for (int tries = 0; tries < 100 && !eosReceived; tries++) {
                drainEncoder();
            }
        }
    }

    protected void release() {
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            encoder.release();
            encoder = null;
        }
    }

    protected synchronized void encodeFrame(byte[] data, int length, long presentationTimeUs) {
        if (!started || encoder == null) {
            return;
        }
        MediaTools.feed(encoder, data, length, presentationTimeUs, this::drainEncoder);
    }

    protected synchronized void drainEncoder() {
        while (encoder != null) {
            // Blocks only once stopped; while recording, the dequeue returns at once.
            int index = encoder.dequeueOutputBuffer(info, started ? 0 : 10000);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Adding the audio track may be what starts the muxer, if the video track came
                // first.
                trackIndex = muxer.addTrack(MuxerWrapper.TrackType.AUDIO, encoder.getOutputFormat());
            } else if (index >= 0) {
                // Config buffers are not written, and the muxer itself drops samples that arrive
                // before it starts.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    muxer.writeSampleData(MuxerWrapper.TrackType.AUDIO, encoder.getOutputBuffer(index), info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    eosReceived = true;
                    return;
                }
            } else {
                return;
            }
        }
    }

    protected long nextPresentationTimeUs() {
        // Started at 1,000,000 µs and read at 1,020,000, this gives 20,000; a later reading below
        // that returns 20,000 again.
        long time = System.nanoTime() / 1000 - startTimeUs;
        lastTimeUs = Math.max(time, lastTimeUs);
        return lastTimeUs;
    }
}
