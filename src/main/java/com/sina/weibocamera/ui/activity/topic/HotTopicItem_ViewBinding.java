/*
 * Connects the three TextView fields of a HotTopicItem to views found inside a row's root view,
 * and clears them again. The constructor looks up and casts each view. unbind nulls the fields and
 * works only once per binding.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;

public class HotTopicItem_ViewBinding implements Unbinder {
  private HotTopicItem target;

  public HotTopicItem_ViewBinding(HotTopicItem target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a TextView; the quoted field name appears in
    // that error.
    target.mTopicTitle = Utils.findRequiredViewAsType(source, R.id.topic_title, "field 'mTopicTitle'", TextView.class);
    target.mTopicDes = Utils.findRequiredViewAsType(source, R.id.topic_des, "field 'mTopicDes'", TextView.class);
    target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
  }

  @Override
  public void unbind() {
    HotTopicItem target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopicTitle = null;
    target.mTopicDes = null;
    target.mVideoCount = null;
  }
}
