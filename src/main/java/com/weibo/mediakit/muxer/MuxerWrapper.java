package com.weibo.mediakit.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * Lets several encoders share one MediaMuxer: it starts once every expected track is added, and
 * samples that arrive before that are dropped.
 */
public class MuxerWrapper {

    public enum TrackType {
        VIDEO, AUDIO
    }

    private final MediaMuxer muxer;
    private final int[] tracks = {-1, -1};
    private int trackCount = 1;
    private int added;
    private boolean started;

    public MuxerWrapper(MediaMuxer muxer) {
        this.muxer = muxer;
    }

    public void setTrackCount(int count) {
        trackCount = count;
    }

    public synchronized int addTrack(TrackType type, MediaFormat format) {
        tracks[type.ordinal()] = muxer.addTrack(format);
        if (++added == trackCount) {
            muxer.start();
            started = true;
        }
        return tracks[type.ordinal()];
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void writeSampleData(TrackType type, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        int track = tracks[type.ordinal()];
        if (started && track >= 0 && info.size > 0) {
            muxer.writeSampleData(track, buffer, info);
        }
    }

    /** Finishes the file; returns false when no track ever started it. */
    public synchronized boolean finish() {
        boolean ok = started;
        try {
            if (ok) {
                muxer.stop();
            }
        } catch (RuntimeException e) {
            ok = false;
        }
        muxer.release();
        return ok;
    }
}
