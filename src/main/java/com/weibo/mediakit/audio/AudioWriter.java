/*
 * Encodes PCM into AAC with a MediaCodec encoder and writes each encoded frame to a file behind a
 * 7-byte ADTS header, so the file plays as raw AAC. init must run first: it opens the file, picks
 * the header's rate index and starts the encoder. write feeds PCM and writes whatever output is
 * ready. close sends end of stream, drains to it and releases the encoder and file, and the null
 * encoder then makes later calls return at once.
 */
package com.weibo.mediakit.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.weibo.mediakit.MediaFormats;
import com.weibo.mediakit.MediaTools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes 16-bit PCM to AAC and writes it as an ADTS (.aac) file.
 */
public class AudioWriter {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    private final String path;
    private FileOutputStream out;
    private MediaCodec encoder;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * Index into SAMPLE_RATES for the ADTS header; it stays 4 (44100) when init gets a rate the
     * table lacks.
     */
    private int rateIndex = 4;
    private int channels;

    public AudioWriter(String path) {
        this.path = path;
    }

    public void init(int sampleRate, int channels) throws IOException {
        this.channels = channels;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                rateIndex = i;
            }
        }
        out = new FileOutputStream(path);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(MediaFormats.createAudioFormat(sampleRate, channels), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
    }

    public synchronized void write(byte[] data, long presentationTimeUs) {
        if (encoder == null) {
            return;
        }
        // feed is handed drain(false) as its callback; the drain after it writes any output this
        // input already made ready.
        MediaTools.feed(encoder, data, data.length, presentationTimeUs, () -> drain(false));
        drain(false);
    }

    public synchronized void close() {
        if (encoder == null) {
            return;
        }
        try {
            int index = encoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                encoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
            encoder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        encoder.release();
        encoder = null;
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With untilEnd false each dequeue returns at once and the first empty answer ends the call;
     * with it true each waits up to 10 ms, and only end of stream or 100 tries end it.
     * Codec-config buffers are skipped because the ADTS header carries the stream settings.
     */
    private void drain(boolean untilEnd) {
        for (int tries = 0; tries < 100; tries++) {
            int index = encoder.dequeueOutputBuffer(info, untilEnd ? 10000 : 0);
            if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer output = encoder.getOutputBuffer(index);
                    byte[] frame = new byte[info.size + 7];
                    writeAdtsHeader(frame, frame.length);
                    output.position(info.offset);
                    output.get(frame, 7, info.size);
                    try {
                        out.write(frame);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && !untilEnd) {
                return;
            }
        }
    }

    private void writeAdtsHeader(byte[] frame, int length) {
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        // Profile bits 01 (AAC LC), the rate index, then the top bit of the 3-bit channel count:
        // stereo at 44100 gives 64 + 16 + 0 = 0x50.
        frame[2] = (byte) ((1 << 6) + (rateIndex << 2) + (channels >> 2));
        frame[3] = (byte) (((channels & 3) << 6) + (length >> 11));
        // The 13-bit length counts the header, so a 371-byte frame gives 378: byte 3 gets 0 in its
        // low bits, byte 4 gets 47, byte 5 gets (2 << 5) + 0x1F = 95.
        frame[4] = (byte) ((length & 0x7FF) >> 3);
        frame[5] = (byte) (((length & 7) << 5) + 0x1F);
        frame[6] = (byte) 0xFC;
    }
}
