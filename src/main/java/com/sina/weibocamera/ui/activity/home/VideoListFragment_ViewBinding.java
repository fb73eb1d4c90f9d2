/*
 * Looks up the vertical pager and the danmu button in the given root view and stores them in the
 * fragment's fields, failing at construction if either is missing or has the wrong type. unbind()
 * must be called at most once: it drops the fragment reference and nulls both fields, and a second
 * call throws IllegalStateException.
 */
package com.sina.weibocamera.ui.activity.home;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.ui.widget.VerticalViewPager;
import com.weibo.balloonfish.R;

public class VideoListFragment_ViewBinding implements Unbinder {
  private VideoListFragment target;

  public VideoListFragment_ViewBinding(VideoListFragment target, View source) {
    this.target = target;

    target.mVerticalRecycler = Utils.findRequiredViewAsType(source, R.id.video_vertical_recycler, "field 'mVerticalRecycler'", VerticalViewPager.class);
    target.mVideoHomeDanmuBtn = Utils.findRequiredViewAsType(source, R.id.video_home_danmu_btn, "field 'mVideoHomeDanmuBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVerticalRecycler = null;
    target.mVideoHomeDanmuBtn = null;
  }
}
