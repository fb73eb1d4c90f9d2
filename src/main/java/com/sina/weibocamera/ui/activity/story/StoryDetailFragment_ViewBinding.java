/*
 * Binds the views of a story detail fragment. The constructor looks up thirteen views in the given
 * root by id, checks their types and stores them in the fragment's fields. unbind clears those
 * fields again. The fragment reference is held only between the two calls, so unbind must run
 * exactly once after construction.
 */
package com.sina.weibocamera.ui.activity.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.view.story.StoryDanmuGroup;
import com.sina.weibocamera.ui.view.story.StoryProgress;
import com.sina.weibocamera.ui.view.story.StoryVideoController;
import com.weibo.balloonfish.R;

public class StoryDetailFragment_ViewBinding implements Unbinder {
  /**
   * Target fragment, set by the constructor and cleared by unbind; null here means the bindings
   * were already released.
   */
  private StoryDetailFragment fragment;

  public StoryDetailFragment_ViewBinding(StoryDetailFragment target, View source) {
    this.fragment = target;

    // Each lookup throws an exception naming the field when the id is absent from the layout or
    // the view is not of the stated class, so a layout that drops one of these ids breaks the
    // fragment at bind time.
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", ImageView.class);
    target.mDanmuBtn = Utils.findRequiredViewAsType(source, R.id.danmu_btn, "field 'mDanmuBtn'", ImageView.class);
    target.mProgressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mProgressbar'", StoryProgress.class);
    target.mUserImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'mUserImage'", UserHeadRoundedImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    target.mFollow = Utils.findRequiredViewAsType(source, R.id.follow, "field 'mFollow'", ImageView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mVideoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mVideoLayout'", RelativeLayout.class);
    target.mVideoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'mVideoContainer'", RelativeLayout.class);
    target.mVideoController = Utils.findRequiredViewAsType(source, R.id.video_controller, "field 'mVideoController'", StoryVideoController.class);
    target.mStoryDanmuGroup = Utils.findRequiredViewAsType(source, R.id.story_danmu_view, "field 'mStoryDanmuGroup'", StoryDanmuGroup.class);
    target.mInfoLayout = Utils.findRequiredViewAsType(source, R.id.info_layout, "field 'mInfoLayout'", RelativeLayout.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
  }

  @Override
  public void unbind() {
    StoryDetailFragment target = this.fragment;
    // A second unbind call throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    // Dropping the view references lets the views be collected while the fragment object itself
    // lives on.
    target.mCancel = null;
    target.mDanmuBtn = null;
    target.mProgressbar = null;
    target.mUserImage = null;
    target.mUserName = null;
    target.mFollow = null;
    target.mTime = null;
    target.mVideoLayout = null;
    target.mVideoContainer = null;
    target.mVideoController = null;
    target.mStoryDanmuGroup = null;
    target.mInfoLayout = null;
    target.mErrorView = null;
  }
}
