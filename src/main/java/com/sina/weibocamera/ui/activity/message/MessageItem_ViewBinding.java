/*
 * Binds a MessageItem's eight view fields to the views in a row layout by id, throwing if any id
 * is missing or has the wrong type. No listeners are attached here, so unbind only nulls the
 * fields and marks the binding cleared; calling it twice throws.
 */
package com.sina.weibocamera.ui.activity.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.ui.widget.PictureView;
import com.weibo.balloonfish.R;

public class MessageItem_ViewBinding implements Unbinder {
  private MessageItem target;

  public MessageItem_ViewBinding(MessageItem target, View source) {
    this.target = target;

    // Each field is filled independently from source, so the order of these lookups has no effect.
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mTextView'", TextView.class);
    target.mUserHead = Utils.findRequiredViewAsType(source, R.id.user_head, "field 'mUserHead'", UserHeadRoundedImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mUserName'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mPictureView = Utils.findRequiredViewAsType(source, R.id.picture_view, "field 'mPictureView'", PictureView.class);
    target.mDotIcon = Utils.findRequiredViewAsType(source, R.id.dot_icon, "field 'mDotIcon'", ImageView.class);
    target.mVideoIcon = Utils.findRequiredViewAsType(source, R.id.video_play_btn, "field 'mVideoIcon'", ImageView.class);
    target.mTopicBtn = Utils.findRequiredViewAsType(source, R.id.message_topic_btn, "field 'mTopicBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw and drops this binding's hold on the item.
    this.target = null;

    target.mTextView = null;
    target.mUserHead = null;
    target.mUserName = null;
    target.mTime = null;
    target.mPictureView = null;
    target.mDotIcon = null;
    target.mVideoIcon = null;
    target.mTopicBtn = null;
  }
}
