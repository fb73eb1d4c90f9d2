/*
 * Collects static helpers used by the editor. Some read metadata, either through
 * MediaMetadataRetriever or by looking for a track with MediaExtractor. Others do the audio work:
 * cutting a file, re-encoding a file to AAC, and feeding PCM to an encoder. decode is the shared
 * extractor-to-decoder loop, and convertToAac plugs a writer into it as the callback. feed is the
 * encoder-side counterpart that a recorder calls with a drain step.
 */
package com.weibo.mediakit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.weibo.av.tools.AudioCutter;
import com.weibo.mediakit.audio.AudioWriter;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads facts about media files and does the small audio jobs of the editor.
 */
public class MediaTools {

    /** Receives every decoded buffer of a track, with the decoder's output format. */
    public interface DecodeCallback {
        /**
         * The buffer is only valid during the call, because decode releases it back to the codec
         * right after.
         */
        void onDecoded(ByteBuffer buffer, MediaCodec.BufferInfo info, MediaFormat format) throws IOException;
    }

    public static MediaInfo getMediaInfo(String path) {
        // Every field starts at zero, so a file that cannot be read returns zeros instead of
        // throwing.
        MediaInfo info = new MediaInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // Swaps the stored size into display order. Example: 1920x1080 with rotation 90
            // becomes width 1080 and height 1920.
            if (info.rotation == 90 || info.rotation == 270) {
                int width = info.width;
                info.width = info.height;
                info.height = width;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // release is wrapped on its own so that a failure there does not hide the info
                // that was already read.
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
        return info;
    }

    private static int parse(String value) {
        try {
            // A missing key gives null, and null or non-numeric text maps to 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Length in milliseconds, 0 when unknown. */
    public static long getDuration(String path) {
        return getMediaInfo(path).duration;
    }

    /** Copies the first durationMs of the audio file in to out, in the same coding. */
    public static boolean cutAudio(String in, String out, long durationMs) {
        // Converts milliseconds to seconds for the cutter, so 15000 becomes 15.0. A result of 0
        // counts as success.
        return AudioCutter.getInstance(null).cut(in, out, 0, durationMs / 1000f) == 0;
    }

    public static boolean hasAudio(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return findTrack(extractor, "audio/") >= 0;
        } catch (IOException e) {
            // A file that cannot be opened counts as having no audio.
            return false;
        } finally {
            extractor.release();
        }
    }

    /** Decodes the audio of in and writes it again as an AAC (ADTS) file. */
    public static boolean convertToAac(String in, String out) {
        // A one-element array lets the lambda create and assign the writer while finally can still
        // close it.
        AudioWriter[] writer = {null};
        try {
            boolean decoded = decode(in, "audio/", (buffer, info, format) -> {
                if (writer[0] == null) {
                    // The writer is created on the first decoded buffer, so its sample rate and
                    // channel count come from the decoder's actual output format.
                    writer[0] = new AudioWriter(out);
                    writer[0].init(format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                }
                // The PCM is copied out before the callback returns, because the decoder buffer is
                // reused afterwards.
                byte[] pcm = new byte[info.size];
                buffer.get(pcm);
                writer[0].write(pcm, info.presentationTimeUs);
            });
            // Returns false when there is no audio track or the decoder produced no data.
            return decoded && writer[0] != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer[0] != null) {
                writer[0].close();
            }
        }
    }

    /**
     * Queues length bytes of data into the encoder's input buffers with one time stamp; while no
     * input buffer is free, drain makes room.
     */
    public static void feed(MediaCodec encoder, byte[] data, int length, long presentationTimeUs, Runnable drain) {
        int offset = 0;
        while (offset < length) {
            // Waits up to 10 ms for a free input buffer.
            int index = encoder.dequeueInputBuffer(10000);
            if (index < 0) {
                // With no buffer free, this drains encoder output and tries again. The loop only
                // ends once all length bytes are queued.
                drain.run();
                continue;
            }
            ByteBuffer input = encoder.getInputBuffer(index);
            // Data larger than one input buffer is split. Example: 10000 bytes into 4096-byte
            // buffers go in as 4096, 4096 and 1808, all with the same time stamp.
            int n = Math.min(input.remaining(), length - offset);
            input.put(data, offset, n);
            encoder.queueInputBuffer(index, 0, n, presentationTimeUs, 0);
            offset += n;
        }
    }

    public static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                // Returns the first matching track, or -1 when none matches.
                return i;
            }
        }
        return -1;
    }

    /**
     * Decodes the first track whose mime starts with mimePrefix and hands every non-empty output
     * buffer to the callback. Returns false when the file has no such track.
     */
    public static boolean decode(String path, String mimePrefix, DecodeCallback callback) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            int track = findTrack(extractor, mimePrefix);
            if (track < 0) {
                return false;
            }
            MediaFormat format = extractor.getTrackFormat(track);
            // The track must be selected, or readSampleData returns no samples.
            extractor.selectTrack(track);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            // Starts from the track's format and is replaced when the codec reports its real
            // output format.
            MediaFormat outputFormat = format;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                // Each pass queues at most one input sample and then polls for one output, so
                // input and output move along together.
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        if (size < 0) {
                            // Once the extractor runs out, an empty end-of-stream buffer is queued
                            // and no further input is read.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // Each sample keeps its original presentation time.
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                // Other negative results, such as try-again-later, fall through and the loop polls
                // again.
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outputFormat = codec.getOutputFormat();
                } else if (out >= 0) {
                    if (info.size > 0) {
                        ByteBuffer buffer = codec.getOutputBuffer(out);
                        // Limits the buffer to its valid bytes, so the callback can read from
                        // position to limit.
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        callback.onDecoded(buffer, info, outputFormat);
                    }
                    codec.releaseOutputBuffer(out, false);
                    // The loop ends only when the end-of-stream flag reaches the output. Any
                    // exception from the codec or the callback propagates after the finally
                    // releases both objects.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return true;
                    }
                }
            }
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }
}
