// Stand-in for the render engine's video player: hands on to android.media.MediaPlayer, which
// plays the file (to the given surface holder, if any). Positions are in milliseconds.
package com.weibo.image.ext.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

public class VideoPlayer {
  public interface OnPreparedListener {
    void onPrepared(VideoPlayer player);
  }

  private final MediaPlayer player = new MediaPlayer();
  private boolean prepared;

  public VideoPlayer(Context context, Uri uri, SurfaceHolder holder) throws java.io.IOException {
    player.setDataSource(context, uri);
    if (holder != null) {
      player.setDisplay(holder);
    }
  }

  public void prepareAsync(boolean autoPlay, OnPreparedListener listener) {
    player.setOnPreparedListener(mp -> {
      prepared = true;
      if (autoPlay) {
        mp.start();
      }
      if (listener != null) {
        listener.onPrepared(this);
      }
    });
    player.prepareAsync();
  }

  public void setDisplay(SurfaceHolder holder) {
    player.setDisplay(holder);
  }

  public void setLooping(boolean looping) {
    player.setLooping(looping);
  }

  public void setVolume(float volume) {
    player.setVolume(volume, volume);
  }

  public void start() {
    if (prepared) {
      player.start();
    }
  }

  public void pause() {
    if (prepared && player.isPlaying()) {
      player.pause();
    }
  }

  public void seekTo(long ms) {
    if (prepared) {
      player.seekTo((int) ms);
    }
  }

  public long getCurrentPosition() {
    return prepared ? player.getCurrentPosition() : 0;
  }

  public long getDuration() {
    return prepared ? player.getDuration() : 0;
  }

  public void release() {
    prepared = false;
    player.release();
  }
}
