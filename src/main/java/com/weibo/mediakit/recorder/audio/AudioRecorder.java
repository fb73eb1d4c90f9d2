/*
 * Captures microphone audio and encodes each chunk to AAC through the encoder and the encodeFrame
 * and drainEncoder methods it inherits. When a SoundTouch is given, each chunk is first passed
 * through it. When outputPath is non-empty, each chunk is also written to an AudioWriter file.
 * setup() must run before start(); stop() halts capture before the base class stops, and release()
 * frees the capture, SoundTouch and writer after the base class.
 */
package com.weibo.mediakit.recorder.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.weibo.mediakit.MediaFormats;
import com.weibo.mediakit.audio.AudioCapture;
import com.weibo.mediakit.audio.AudioWriter;
import com.weibo.soundtouch.SoundTouch;

import java.util.ArrayList;

class AudioRecorder extends BaseAudioRecorder implements AudioCapture.AudioCaptureCallback {

    private AudioCapture audioCapture = new AudioCapture();
    private SoundTouch soundTouch;
    private String outputPath;
    private AudioWriter audioWriter;

    AudioRecorder(CodecMuxer muxer, String outputPath, SoundTouch soundTouch) {
        super(muxer);
        this.outputPath = outputPath;
        this.soundTouch = soundTouch;
    }

    @Override
    protected void setup() throws Exception {
        audioCapture.open();
        audioCapture.setCallback(this);

        // The inherited encoder state is reset on each setup, so a previous session leaves no
        // track index or end-of-stream flag behind.
        trackIndex = -1;
        started = false;
        eosReceived = false;

        int sampleRate = audioCapture.getSampleRate();
        int audioChannels = audioCapture.getChannelCount();
        int bitDepth = audioCapture.getBitDepth();

        MediaFormat format = MediaFormats.createAudioFormat(sampleRate, audioChannels);
        encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        // A null or empty path skips the separate audio file; audio then reaches only the encoder.
        if (!TextUtils.isEmpty(outputPath)) {
            audioWriter = new AudioWriter(outputPath);
            audioWriter.init(sampleRate, audioChannels);
        }

        if (soundTouch != null) {
            soundTouch.setup(audioChannels, sampleRate, bitDepth / 8);
        }
    }


    @Override
    protected void start() {
        // The base class starts before capture, so its state is ready before the first audio
        // callback.
        super.start();
        audioCapture.start();
    }

    @Override
    protected void stop() {
        // Capture stops first, so no callback feeds the encoder after the base class has stopped
        // it.
        audioCapture.stop();
        super.stop();
    }

    @Override
    protected void release() {
        super.release();
        audioCapture.release();
        if (soundTouch != null) {
            soundTouch.clear();
        }
        if (audioWriter != null) {
            audioWriter.close();
        }
    }

    @Override
    public void processAudio(byte[] data) {
        if (soundTouch != null) {
            byte[] buffer = new byte[4096];
            soundTouch.putSamples(data);
            ArrayList<Byte> sound = new ArrayList<Byte>();
            // receiveSamples is called until it returns 0, appending each returned count of bytes.
            while (true) {
                int receive = soundTouch.receiveSamples(buffer);
                for (int i = 0; i < receive; ++i) {
                    sound.add(buffer[i]);
                }
                if (receive == 0) {
                    break;
                }
            }

            byte[] stretchedData = new byte[sound.size()];
            for (int i = 0; i < stretchedData.length; ++i) {
                stretchedData[i] = sound.get(i);
            }
            // One timestamp serves both the file writer and the encoder, so the two outputs agree
            // for this chunk.
            long presentationTimeUs = nextPresentationTimeUs();
            if (this.audioWriter != null) {
                this.audioWriter.write(stretchedData, presentationTimeUs);
            }
            encodeFrame(stretchedData, stretchedData.length, presentationTimeUs);
            drainEncoder();
        } else {
            long presentationTimeUs = nextPresentationTimeUs();
            if (this.audioWriter != null) {
                this.audioWriter.write(data, presentationTimeUs);
            }
            encodeFrame(data, data.length, presentationTimeUs);
            drainEncoder();
        }
    }

}
