/*
 * Picks a Recorder implementation from device capabilities. Hardware audio support selects
 * CodecRecorder with the given SoundTouch. Otherwise a low-end device gets CodecRecorder with null
 * in place of the SoundTouch, and any other device gets VideoRecorder.
 */
package com.weibo.mediakit.recorder;

import android.content.Context;

import com.weibo.mediakit.recorder.audio.CodecRecorder;
import com.weibo.mediakit.util.DeviceUtil;
import com.weibo.soundtouch.SoundTouch;

public class RecorderFactory {
    public static Recorder create(Context context, int width, int height, String outputName, SoundTouch soundTouch) {
        // The checks run in order, so a low-end device that reports hardware audio support still
        // gets the SoundTouch instance.
        if (DeviceUtil.isHardwareAudioSupported()) {
            return new CodecRecorder(context, width, height, outputName, soundTouch);
        } else if (DeviceUtil.isLowEndDevice()) {
            return new CodecRecorder(context, width, height, outputName, null);
        } else {
            return new VideoRecorder(context, width, height, outputName, soundTouch);
        }
    }
}
