// Stand-in for the render engine's video-file input: opens a VideoSource in a VideoPlayer (which
// hands on to MediaPlayer) on the given surface, with the source's options.
package com.weibo.image.ext.video.input;

import android.content.Context;
import android.view.SurfaceHolder;

import com.weibo.image.ext.video.VideoSource;
import com.weibo.image.ext.video.player.VideoPlayer;

import java.io.IOException;

public class VideoFileInput {
  private final VideoPlayer player;

  public VideoFileInput(Context context, VideoSource source, SurfaceHolder holder) throws IOException {
    VideoSource.Options options = source.getOptions();
    player = new VideoPlayer(context, source.getUri(), holder);
    player.setLooping(options.looping);
    player.setVolume(options.volume);
    player.prepareAsync(options.autoPlay, options.onPreparedListener);
  }

  public VideoPlayer getPlayer() {
    return player;
  }
}
