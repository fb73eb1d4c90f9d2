// Stand-in for the render engine's video source: a video Uri with its playback options.
package com.weibo.image.ext.video;

import android.net.Uri;

import com.weibo.image.ext.video.player.VideoPlayer;

public class VideoSource {
  public static class Options {
    public int width;
    public int height;
    public boolean looping;
    public boolean autoPlay = true;
    public float volume = 1f;
    public VideoPlayer.OnPreparedListener onPreparedListener;

    public void setSize(int width, int height) {
      this.width = width;
      this.height = height;
    }

    public void setLooping(boolean looping) {
      this.looping = looping;
    }

    public void setAutoPlay(boolean autoPlay) {
      this.autoPlay = autoPlay;
    }

    public void setVolume(float volume) {
      this.volume = volume;
    }

    public void setOnPreparedListener(VideoPlayer.OnPreparedListener listener) {
      this.onPreparedListener = listener;
    }
  }

  private final Uri uri;
  private final Options options;

  public VideoSource(Uri uri, Options options) {
    this.uri = uri;
    this.options = options == null ? new Options() : options;
  }

  public Uri getUri() {
    return uri;
  }

  public Options getOptions() {
    return options;
  }
}
