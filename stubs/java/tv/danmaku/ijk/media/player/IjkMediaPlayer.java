// Stand-in for ijkplayer's IjkMediaPlayer (a native player that is not available here): hands every
// call on to android.media.MediaPlayer and reports its events through the IMediaPlayer listeners.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
  public static final int OPT_CATEGORY_PLAYER = 4;

  private final MediaPlayer player = new MediaPlayer();
  private boolean hasSource;

  /** Native tuning options; android.media.MediaPlayer has no counterpart, so they are ignored. */
  public void setOption(int category, String name, long value) {
  }

  public void setDataSource(String path) throws IOException {
    try {
      player.setDataSource(path);
      hasSource = true;
    } catch (IllegalArgumentException e) {
      throw new IOException("cannot open " + path, e);
    }
  }

  public void setSurface(Surface surface) {
    player.setSurface(surface);
  }

  public void setAudioStreamType(int streamType) {
    player.setAudioStreamType(streamType);
  }

  public void setLooping(boolean looping) {
    player.setLooping(looping);
  }

  public void setScreenOnWhilePlaying(boolean screenOn) {
    player.setScreenOnWhilePlaying(screenOn);
  }

  public void setVolume(float left, float right) {
    player.setVolume(left, right);
  }

  public void prepareAsync() {
    if (!hasSource) {
      throw new IllegalStateException("prepareAsync called without a data source");
    }
    player.prepareAsync();
  }

  @Override
  public void start() {
    player.start();
  }

  @Override
  public void stop() {
    player.stop();
  }

  public void pause() {
    player.pause();
  }

  public void seekTo(long msec) {
    player.seekTo((int) msec);
  }

  public boolean isPlaying() {
    return player.isPlaying();
  }

  public long getDuration() {
    return player.getDuration();
  }

  public long getCurrentPosition() {
    return player.getCurrentPosition();
  }

  public void reset() {
    hasSource = false;
    player.reset();
  }

  public void release() {
    player.release();
  }

  public void setOnPreparedListener(OnPreparedListener l) {
    player.setOnPreparedListener(l == null ? null : mp -> l.onPrepared(this));
  }

  public void setOnCompletionListener(OnCompletionListener l) {
    player.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(this));
  }

  public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
    player.setOnBufferingUpdateListener(l == null ? null : (mp, p) -> l.onBufferingUpdate(this, p));
  }

  public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
    player.setOnSeekCompleteListener(l == null ? null : mp -> l.onSeekComplete(this));
  }

  public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
    // sarNum and sarDen are always passed as 1 here, because MediaPlayer gives no sample aspect
    // ratio; ijkplayer reports the stream's own values.
    player.setOnVideoSizeChangedListener(
        l == null ? null : (mp, w, h) -> l.onVideoSizeChanged(this, w, h, 1, 1));
  }

  public void setOnErrorListener(OnErrorListener l) {
    player.setOnErrorListener(l == null ? null : (mp, what, extra) -> l.onError(this, what, extra));
  }

  public void setOnInfoListener(OnInfoListener l) {
    player.setOnInfoListener(l == null ? null : (mp, what, extra) -> l.onInfo(this, what, extra));
  }
}
