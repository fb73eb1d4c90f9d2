/*
 * Connects the header's background ImageView and text TextView fields to views inside the header
 * root, and clears them again. unbind may be called only once per binding instance.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;

public class TopicActivity$HeaderHolder_ViewBinding implements Unbinder {
  private TopicActivity.HeaderHolder target;

  public TopicActivity$HeaderHolder_ViewBinding(TopicActivity.HeaderHolder target, View source) {
    this.target = target;

    // Each lookup throws if the view is absent or of the wrong type, so the header layout must
    // contain both ids.
    target.background = Utils.findRequiredViewAsType(source, R.id.topic_background, "field 'background'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.topic_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    TopicActivity.HeaderHolder target = this.target;
    // Calling unbind again throws, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.text = null;
  }
}
