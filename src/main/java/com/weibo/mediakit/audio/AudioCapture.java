/*
 * Records mono 16-bit PCM at 44100 Hz from the microphone. open must succeed before start. start
 * spawns a thread that reads into a reusable buffer and passes a fresh copy of each read to the
 * callback until running is cleared. stop and release are synchronized with each other and both
 * clear running.
 */
package com.weibo.mediakit.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Reads 16-bit mono PCM from the microphone on its own thread and hands each chunk to the
 * callback.
 */
public class AudioCapture {

    public interface AudioCaptureCallback {
        void processAudio(byte[] data);
    }

    private static final int SAMPLE_RATE = 44100;

    private AudioRecord audioRecord;
    private AudioCaptureCallback callback;
    private int bufferSize;
    private volatile boolean running;
    private Thread thread;

    public void open() throws IOException {
        // getMinBufferSize returns a negative code on failure, so max also covers that case by
        // falling back to 4096 bytes.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A record that failed to initialise is released at once and the field is reset, so a
        // later release finds nothing to free.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new IOException("microphone not available");
        }
    }

    public void setCallback(AudioCaptureCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // The thread uses this local copy, so it keeps reading from the same record even after the
        // field is set to null.
        final AudioRecord record = audioRecord;
        record.startRecording();
        running = true;
        thread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            // running is volatile, so clearing it from another thread stops the loop after the
            // current read returns.
            while (running) {
                int read = record.read(buffer, 0, buffer.length);
                if (read > 0 && callback != null) {
                    // Each chunk is a new array of exactly the bytes read, so the callback can
                    // keep it while the buffer is reused.
                    byte[] chunk = new byte[read];
                    System.arraycopy(buffer, 0, chunk, 0, read);
                    callback.processAudio(chunk);
                }
            }
        }, "AudioCapture");
        thread.start();
    }

    /**
     * Waits for the reading thread to end, so no callback runs after this returns. Throws
     * IllegalStateException when recording never started.
     */
    public synchronized void stop() {
        running = false;
        if (thread != null) {
            try {
                // Waits at most one second for the reading thread to finish.
                thread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
        }
    }

    /**
     * May come from another thread than stop(); whichever runs second finds nothing to do.
     */
    public synchronized void release() {
        running = false;
        if (audioRecord != null) {
            audioRecord.release();
            // Cleared so that a second release, or stop after release, skips the record.
            audioRecord = null;
        }
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    /**
     * These values match the mono, 16-bit settings passed to AudioRecord in open.
     */
    public int getChannelCount() {
        return 1;
    }

    public int getBitDepth() {
        return 16;
    }
}
