package com.weibo.mediakit;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.weibo.mediakit.codec.VideoTranscoder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Puts video and audio tracks together into MP4 files without re-encoding them.
 */
public class AudioVideoMerger {

    /** The video of src with the audio of aacPath (any audio file) as its only sound. */
    public static boolean mergeAudio(String src, String aacPath, String out, Context context) {
        return copy(src, aacPath, out, 1f, null);
    }

    /**
     * Copies src to out and hands every video frame time to the listener, whose render engine
     * draws that frame on the listener's surface texture.
     */
    public static boolean render(String src, String out, VideoTranscoder.FrameListener listener, Context context) {
        return copy(src, src, out, 1f, listener);
    }

    /** Plays the video of src speed times faster (0.5 is half speed); the sound is left out. */
    public static boolean changeSpeed(String src, String out, float speed, Context context) {
        return copy(src, null, out, speed, null);
    }

    private static boolean copy(String videoPath, String audioPath, String out, float speed,
                                VideoTranscoder.FrameListener listener) {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            video.setDataSource(videoPath);
            int videoTrack = MediaTools.findTrack(video, "video/");
            int audioTrack = -1;
            if (audioPath != null) {
                audio.setDataSource(audioPath);
                audioTrack = MediaTools.findTrack(audio, "audio/");
            }
            if (videoTrack < 0) {
                return false;
            }
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat videoFormat = video.getTrackFormat(videoTrack);
            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(videoFormat.getInteger(MediaFormat.KEY_ROTATION));
            }
            int videoOut = muxer.addTrack(videoFormat);
            int audioOut = audioTrack >= 0 ? muxer.addTrack(audio.getTrackFormat(audioTrack)) : -1;
            muxer.start();
            long videoEnd = copyTrack(video, videoTrack, muxer, videoOut, speed, Long.MAX_VALUE, listener);
            if (audioOut >= 0) {
                copyTrack(audio, audioTrack, muxer, audioOut, 1f, videoEnd, null);
            }
            muxer.stop();
            return videoEnd >= 0;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            video.release();
            audio.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException e) {
                    // never started
                }
            }
        }
    }

    /** Copies samples up to endUs with their times divided by speed; returns the last time or -1. */
    private static long copyTrack(MediaExtractor extractor, int track, MediaMuxer muxer, int outTrack, float speed,
                                  long endUs, VideoTranscoder.FrameListener listener) {
        extractor.selectTrack(track);
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long last = -1;
        int size;
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            long time = (long) (extractor.getSampleTime() / speed);
            if (time > endUs) {
                break;
            }
            if (listener != null) {
                listener.onFrame(time);
            }
            info.set(0, size, time, extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME);
            muxer.writeSampleData(outTrack, buffer, info);
            last = time;
            extractor.advance();
        }
        return last;
    }
}
