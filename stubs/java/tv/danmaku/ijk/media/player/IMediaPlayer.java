// Stand-in for ijkplayer's IMediaPlayer (the native player is not available here): the player
// interface and listener types the app uses. IjkMediaPlayer implements it on android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
  int MEDIA_INFO_VIDEO_RENDERING_START = 3;
  int MEDIA_INFO_BUFFERING_START = 701;
  int MEDIA_INFO_BUFFERING_END = 702;

  void start();

  void stop();

  interface OnPreparedListener {
    void onPrepared(IMediaPlayer mp);
  }

  interface OnCompletionListener {
    void onCompletion(IMediaPlayer mp);
  }

  interface OnBufferingUpdateListener {
    void onBufferingUpdate(IMediaPlayer mp, int percent);
  }

  interface OnSeekCompleteListener {
    void onSeekComplete(IMediaPlayer mp);
  }

  interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
  }

  interface OnErrorListener {
    boolean onError(IMediaPlayer mp, int what, int extra);
  }

  interface OnInfoListener {
    boolean onInfo(IMediaPlayer mp, int what, int extra);
  }
}
