// Stand-in for the SoundTouch tempo/pitch library wrapper (native, not served). The recorder
// sets it up with setup(channels, rate, bytesPerSample), puts PCM in with putSamples(bytes), takes
// processed PCM out with receiveSamples(buffer) (0 when empty) and ends with clear(). Here it
// passes the samples through unchanged.
package com.weibo.soundtouch;

import java.io.ByteArrayOutputStream;

public class SoundTouch {
  private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
  private int read;

  public synchronized void setup(int channels, int sampleRate, int bytesPerSample) {
    pending.reset();
    read = 0;
  }

  public synchronized void putSamples(byte[] data) {
    pending.write(data, 0, data.length);
  }

  public synchronized int receiveSamples(byte[] out) {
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

  public synchronized void clear() {
    pending.reset();
    read = 0;
  }
}
