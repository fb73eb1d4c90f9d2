package com.weibo.mediakit.recorder.audio;

import android.media.MediaMuxer;

import com.weibo.mediakit.muxer.MuxerWrapper;

import java.io.IOException;

/**
 * The MP4 muxer that CodecRecorder's video encoder and audio recorder write into together.
 */
class CodecMuxer extends MuxerWrapper {

    CodecMuxer(String path, int trackCount) throws IOException {
        super(new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4));
        setTrackCount(trackCount);
    }
}
