// Stand-in for the native audio tool library's AudioCutter (not served). It does the same jobs on
// Android's media APIs: cut copies a length of audio from a start time into a file of the same
// coding (MP3 frames as they are, AAC with ADTS headers); transcode rewrites a video without its
// sound; mixAudio lays a music file under a video's own sound; concat joins clips one after another.
// Every call returns 0 on success and -1 on failure.
package com.weibo.av.tools;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioCutter {
  private static final int BUFFER_SIZE = 1024 * 1024;
  private static AudioCutter instance;

  private AudioCutter() {
  }

  public static synchronized AudioCutter getInstance(Context context) {
    if (instance == null) {
      instance = new AudioCutter();
    }
    return instance;
  }

  /** Copies lengthSec seconds of the audio of src, from startSec on, into dst. */
  public int cut(String src, String dst, float startSec, float lengthSec) {
    MediaExtractor ex = new MediaExtractor();
    try (FileOutputStream out = new FileOutputStream(dst)) {
      ex.setDataSource(src);
      int track = findTrack(ex, "audio/");
      if (track < 0) {
        return -1;
      }
      MediaFormat format = ex.getTrackFormat(track);
      boolean aac = MediaFormat.MIMETYPE_AUDIO_AAC.equals(format.getString(MediaFormat.KEY_MIME));
      ex.selectTrack(track);
      ex.seekTo((long) (startSec * 1000000), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
      ByteBuffer buf = ByteBuffer.allocate(BUFFER_SIZE);
      long endUs = (long) ((startSec + lengthSec) * 1000000);
      int written = 0;
      int size;
      while ((size = ex.readSampleData(buf, 0)) >= 0 && ex.getSampleTime() <= endUs) {
        byte[] frame = new byte[size];
        buf.position(0);
        buf.get(frame);
        if (aac) {
          out.write(adtsHeader(size, format));
        }
        out.write(frame);
        written++;
        ex.advance();
      }
      return written > 0 ? 0 : -1;
    } catch (IOException | RuntimeException e) {
      e.printStackTrace();
      return -1;
    } finally {
      ex.release();
    }
  }

  /** Rewrites src into out with its video track only. */
  public int transcode(String src, String out) {
    return concat(out, new String[]{src}, false);
  }

  /** Joins the clips in order into out, each clip's samples shifted after the previous one. */
  public int concat(String out, String[] ins) {
    return concat(out, ins, true);
  }

  private int concat(String out, String[] ins, boolean withAudio) {
    MediaMuxer muxer = null;
    try {
      muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      int videoOut = -1;
      int audioOut = -1;
      long offsetUs = 0;
      for (String in : ins) {
        MediaExtractor ex = new MediaExtractor();
        try {
          ex.setDataSource(in);
          int video = findTrack(ex, "video/");
          int audio = withAudio ? findTrack(ex, "audio/") : -1;
          if (videoOut < 0 && audioOut < 0) {
            videoOut = video >= 0 ? muxer.addTrack(ex.getTrackFormat(video)) : -1;
            audioOut = audio >= 0 ? muxer.addTrack(ex.getTrackFormat(audio)) : -1;
            if (videoOut < 0 && audioOut < 0) {
              return -1;
            }
            muxer.start();
          }
          long end = offsetUs;
          if (video >= 0 && videoOut >= 0) {
            end = Math.max(end, copyTrack(ex, video, muxer, videoOut, offsetUs));
          }
          if (audio >= 0 && audioOut >= 0) {
            end = Math.max(end, copyTrack(ex, audio, muxer, audioOut, offsetUs));
          }
          offsetUs = end + 33000;
        } finally {
          ex.release();
        }
      }
      muxer.stop();
      return 0;
    } catch (IOException | RuntimeException e) {
      e.printStackTrace();
      return -1;
    } finally {
      if (muxer != null) {
        try {
          muxer.release();
        } catch (RuntimeException ignored) {
          // not started
        }
      }
    }
  }

  /** Writes the video of src with its own sound and the music file mixed as one AAC track. */
  public int mixAudio(String src, String music, String out) {
    MediaExtractor ex = new MediaExtractor();
    MediaMuxer muxer = null;
    try {
      int[] srcFmt = new int[2];
      int[] musicFmt = new int[2];
      short[] own = decodePcm(src, srcFmt);
      short[] tune = decodePcm(music, musicFmt);
      if (own == null || tune == null) {
        return -1;
      }
      int rate = srcFmt[0];
      int channels = srcFmt[1];
      for (int i = 0; i < own.length; i++) {
        // nearest sample of the music at the same time and channel
        long frame = (long) (i / channels) * musicFmt[0] / rate;
        long j = frame * musicFmt[1] + Math.min(i % channels, musicFmt[1] - 1);
        int mixed = own[i] + (j < tune.length ? tune[(int) j] : 0);
        own[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed));
      }
      List<byte[]> frames = new ArrayList<>();
      List<MediaCodec.BufferInfo> infos = new ArrayList<>();
      MediaFormat aacFormat = encodeAac(own, rate, channels, frames, infos);

      ex.setDataSource(src);
      int video = findTrack(ex, "video/");
      muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      int videoOut = video >= 0 ? muxer.addTrack(ex.getTrackFormat(video)) : -1;
      int audioOut = muxer.addTrack(aacFormat);
      muxer.start();
      if (videoOut >= 0) {
        copyTrack(ex, video, muxer, videoOut, 0);
      }
      for (int i = 0; i < frames.size(); i++) {
        muxer.writeSampleData(audioOut, ByteBuffer.wrap(frames.get(i)), infos.get(i));
      }
      muxer.stop();
      return 0;
    } catch (IOException | RuntimeException e) {
      e.printStackTrace();
      return -1;
    } finally {
      ex.release();
      if (muxer != null) {
        try {
          muxer.release();
        } catch (RuntimeException ignored) {
          // not started
        }
      }
    }
  }

  private static int findTrack(MediaExtractor ex, String prefix) {
    for (int i = 0; i < ex.getTrackCount(); i++) {
      String mime = ex.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
      if (mime != null && mime.startsWith(prefix)) {
        return i;
      }
    }
    return -1;
  }

  /** Copies one track's samples into the muxer, shifted by offsetUs; returns the last time. */
  private static long copyTrack(MediaExtractor ex, int track, MediaMuxer muxer, int outTrack, long offsetUs) {
    ex.selectTrack(track);
    ex.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
    ByteBuffer buf = ByteBuffer.allocate(BUFFER_SIZE);
    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    long last = offsetUs;
    int size;
    while ((size = ex.readSampleData(buf, 0)) >= 0) {
      last = ex.getSampleTime() + offsetUs;
      info.set(0, size, last, ex.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME);
      muxer.writeSampleData(outTrack, buf, info);
      ex.advance();
    }
    ex.unselectTrack(track);
    return last;
  }

  /** Decodes the first audio track to 16-bit PCM; fmt receives {sampleRate, channels}. */
  private static short[] decodePcm(String path, int[] fmt) throws IOException {
    MediaExtractor ex = new MediaExtractor();
    MediaCodec codec = null;
    try {
      ex.setDataSource(path);
      int track = findTrack(ex, "audio/");
      if (track < 0) {
        return null;
      }
      MediaFormat format = ex.getTrackFormat(track);
      fmt[0] = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
      fmt[1] = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
      ex.selectTrack(track);
      codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
      codec.configure(format, null, null, 0);
      codec.start();
      java.io.ByteArrayOutputStream pcm = new java.io.ByteArrayOutputStream();
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      boolean inputDone = false;
      while (true) {
        if (!inputDone) {
          int in = codec.dequeueInputBuffer(10000);
          if (in >= 0) {
            int size = ex.readSampleData(codec.getInputBuffer(in), 0);
            if (size < 0) {
              codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              inputDone = true;
            } else {
              codec.queueInputBuffer(in, 0, size, ex.getSampleTime(), 0);
              ex.advance();
            }
          }
        }
        int outIndex = codec.dequeueOutputBuffer(info, 10000);
        if (outIndex >= 0) {
          ByteBuffer outBuf = codec.getOutputBuffer(outIndex);
          byte[] chunk = new byte[info.size];
          outBuf.position(info.offset);
          outBuf.get(chunk);
          pcm.write(chunk, 0, chunk.length);
          codec.releaseOutputBuffer(outIndex, false);
          if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            break;
          }
        }
      }
      ShortBuffer shorts = ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
      short[] samples = new short[shorts.remaining()];
      shorts.get(samples);
      return samples;
    } finally {
      if (codec != null) {
        codec.release();
      }
      ex.release();
    }
  }

  /** Encodes PCM to AAC frames; returns the encoder's output format. */
  private static MediaFormat encodeAac(short[] pcm, int rate, int channels, List<byte[]> frames,
      List<MediaCodec.BufferInfo> infos) throws IOException {
    MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
    format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
    MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
    try {
      codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      codec.start();
      MediaFormat outFormat = format;
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      int pos = 0;
      boolean inputDone = false;
      while (true) {
        if (!inputDone) {
          int in = codec.dequeueInputBuffer(10000);
          if (in >= 0) {
            ByteBuffer inBuf = codec.getInputBuffer(in);
            int n = Math.min(inBuf.capacity() / 2, pcm.length - pos);
            long ptsUs = (long) (pos / channels) * 1000000 / rate;
            if (n <= 0) {
              codec.queueInputBuffer(in, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              inputDone = true;
            } else {
              inBuf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm, pos, n);
              codec.queueInputBuffer(in, 0, n * 2, ptsUs, 0);
              pos += n;
            }
          }
        }
        int outIndex = codec.dequeueOutputBuffer(info, 10000);
        if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
          outFormat = codec.getOutputFormat();
        } else if (outIndex >= 0) {
          if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
            ByteBuffer outBuf = codec.getOutputBuffer(outIndex);
            byte[] frame = new byte[info.size];
            outBuf.position(info.offset);
            outBuf.get(frame);
            MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
            copy.set(0, info.size, info.presentationTimeUs, 0);
            frames.add(frame);
            infos.add(copy);
          }
          codec.releaseOutputBuffer(outIndex, false);
          if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            return outFormat;
          }
        }
      }
    } finally {
      codec.release();
    }
  }

  /** 7-byte ADTS header for one AAC frame of the given payload size. */
  private static byte[] adtsHeader(int payload, MediaFormat format) {
    int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    int freq = 4;
    for (int i = 0; i < rates.length; i++) {
      if (rates[i] == rate) {
        freq = i;
      }
    }
    int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    int len = payload + 7;
    return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) + (freq << 2) + (channels >> 2)),
        (byte) (((channels & 3) << 6) + (len >> 11)), (byte) ((len & 0x7FF) >> 3),
        (byte) (((len & 7) << 5) + 0x1F), (byte) 0xFC};
  }
}
