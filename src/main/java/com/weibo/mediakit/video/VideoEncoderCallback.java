/*
 * Receives each encoded video sample in place of the muxer.
 */
package com.weibo.mediakit.video;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface VideoEncoderCallback {
    void onEncodedFrame(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo);
}
