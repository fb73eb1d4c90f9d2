// Stand-in for the SoundTouch tempo/pitch library wrapper (native, not served). The recorder
// calls it under its short names: a(channels, rate, bytesPerSample) sets it up, a(bytes) puts PCM
// in, b(buffer) takes processed PCM out (0 when empty), b() flushes and ends. Here it passes the
// samples through unchanged.
package com.weibo.soundtouch;

import java.io.ByteArrayOutputStream;

public class SoundTouch {
  private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
  private int read;

  public synchronized void a(int channels, int sampleRate, int bytesPerSample) {
    pending.reset();
    read = 0;
  }

  public synchronized void a(byte[] data) {
    pending.write(data, 0, data.length);
  }

  public synchronized int b(byte[] out) {
    byte[] all = pending.toByteArray();
    int n = Math.min(out.length, all.length - read);
    System.arraycopy(all, read, out, 0, n);
    read += n;
    if (read == all.length) {
      pending.reset();
      read = 0;
    }
    return n;
  }

  public synchronized void b() {
    pending.reset();
    read = 0;
  }
}
