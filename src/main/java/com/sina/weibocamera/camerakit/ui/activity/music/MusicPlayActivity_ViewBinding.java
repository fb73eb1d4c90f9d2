/*
 * Connects MusicPlayActivity's fields to the views in its layout, using the ButterKnife runtime.
 * The constructor looks up each view by id under the given root, fails if one is missing, casts it
 * to the field's type and assigns it; unbind later clears every one of those fields. Create it
 * once per root view and unbind it at most once; a second unbind throws. The quoted field names
 * only label the error raised for a missing view.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.ui.view.CustomSeekBar;
import com.sina.weibocamera.camerakit.ui.view.LyricView;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.RoundedImageView;

public class MusicPlayActivity_ViewBinding implements Unbinder {
  private MusicPlayActivity target;

  /**
   * Each lookup is required, so a layout without one of these ids fails here rather than leaving a
   * null field.
   */
  public MusicPlayActivity_ViewBinding(MusicPlayActivity target, View source) {
    this.target = target;

    target.mLyricView = Utils.findRequiredViewAsType(source, R.id.lyric_view, "field 'mLyricView'", LyricView.class);
    target.mSongCover = Utils.findRequiredViewAsType(source, R.id.song_cover, "field 'mSongCover'", RoundedImageView.class);
    target.mSongName = Utils.findRequiredViewAsType(source, R.id.song_name, "field 'mSongName'", TextView.class);
    target.mSingerName = Utils.findRequiredViewAsType(source, R.id.singer_name, "field 'mSingerName'", TextView.class);
    target.mCurrentTime = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'mCurrentTime'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", CustomSeekBar.class);
    target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'mTotalTime'", TextView.class);
    target.mPlayView = Utils.findRequiredViewAsType(source, R.id.play_view, "field 'mPlayView'", ImageView.class);
    target.mBg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'mBg'", ImageView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", TextView.class);
    // mCutBar is a plain View, so it is looked up without a type cast.
    target.mCutBar = Utils.findRequiredView(source, R.id.cut_music_bar, "field 'mCutBar'");
    target.mCutMusic = Utils.findRequiredViewAsType(source, R.id.cut_music, "field 'mCutMusic'", TextView.class);
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomBar'", RelativeLayout.class);
    target.mCutSeekBar = Utils.findRequiredViewAsType(source, R.id.cut_seek_bar, "field 'mCutSeekBar'", CustomSeekBar.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mEmptyView'", ErrorView.class);
  }

  @Override
  public void unbind() {
    MusicPlayActivity target = this.target;
    // The target is nulled before the fields are cleared, so any later unbind call hits this
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor set, so the activity holds no view references after
    // unbinding.
    target.mLyricView = null;
    target.mSongCover = null;
    target.mSongName = null;
    target.mSingerName = null;
    target.mCurrentTime = null;
    target.mSeekBar = null;
    target.mTotalTime = null;
    target.mPlayView = null;
    target.mBg = null;
    target.mCancel = null;
    target.mCutBar = null;
    target.mCutMusic = null;
    target.mBottomBar = null;
    target.mCutSeekBar = null;
    target.mEmptyView = null;
  }
}
