/*
 * Builds MediaFormat objects for AAC audio and H.264 video encoders. It also queries the device
 * codec list for H.264 encoders so a recorder can pick a YUV 4:2:0 input colour format to pass
 * into createVideoFormat.
 */
package com.weibo.mediakit;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Encoder formats used by the recorders: AAC audio and H.264 video.
 */
public class MediaFormats {

    public static MediaFormat createAudioFormat(int sampleRate, int channels) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        // The format uses the AAC Low Complexity profile.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // The bit rate scales with the channel count, so stereo gets 128000 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000 * channels);
        // This caps the bytes the encoder expects per input buffer, so larger PCM chunks have to
        // be split across buffers.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        return format;
    }

    /**
     * The YUV 4:2:0 planar or semi-planar input format of the first H.264 encoder that takes one,
     * or 0 when there is none.
     */
    public static int getColorFormat() {
        // Encoders are tried in list order, and within each one its colour formats in the order it
        // reports them, so the first match wins.
        for (MediaCodecInfo info : encodersFor(MediaFormat.MIMETYPE_VIDEO_AVC)) {
            for (int format : info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).colorFormats) {
                if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                        || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    return format;
                }
            }
        }
        // Zero is not a valid colour format, so callers must check for it before configuring an
        // encoder.
        return 0;
    }

    /** The device's encoders that take the given mime type, in the codec list's order. */
    public static List<MediaCodecInfo> encodersFor(String mime) {
        List<MediaCodecInfo> encoders = new ArrayList<>();
        // REGULAR_CODECS leaves out codecs that only suit tunneled or secure playback.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mime)) {
                        encoders.add(info);
                        // The break adds each codec at most once, even if it lists the type under
                        // several spellings.
                        break;
                    }
                }
            }
        }
        return encoders;
    }

    public static MediaFormat createVideoFormat(int width, int height, int colorFormat) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        // The bit rate is four bits per pixel per second, so 1280x720 gives 3,686,400.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // Requests one key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }
}
