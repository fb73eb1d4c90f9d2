package com.weibo.mediakit.util;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.weibo.mediakit.MediaFormats;

public class DeviceUtil {

    /**
     * True when the device has a hardware (vendor) AAC encoder, as opposed to only the platform's
     * software one.
     */
    public static boolean isHardwareAudioSupported() {
        for (MediaCodecInfo info : MediaFormats.encodersFor(MediaFormat.MIMETYPE_AUDIO_AAC)) {
            boolean software = Build.VERSION.SDK_INT >= 29 ? info.isSoftwareOnly()
                    : info.getName().startsWith("OMX.google.") || info.getName().startsWith("c2.android.");
            if (!software) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fewer than four cores, or less than 128 MB of heap for the app.
     */
    public static boolean isLowEndDevice() {
        return Runtime.getRuntime().availableProcessors() < 4
                || Runtime.getRuntime().maxMemory() < 128L * 1024 * 1024;
    }
}
