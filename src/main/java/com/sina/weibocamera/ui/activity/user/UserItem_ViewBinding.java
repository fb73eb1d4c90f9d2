/*
 * Finds the five row views by id, each as its expected type, and assigns them to UserItem's
 * fields. unbind clears the stored target first and then nulls all five fields, so each binding
 * can be released only once.
 */
package com.sina.weibocamera.ui.activity.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.ui.view.FocusButton;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.weibo.balloonfish.R;

public class UserItem_ViewBinding implements Unbinder {
  private UserItem target;

  public UserItem_ViewBinding(UserItem target, View source) {
    this.target = target;
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mUserHead = Utils.findRequiredViewAsType(source, R.id.user_head, "field 'mUserHead'", UserHeadRoundedImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mUserName'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mFocusButton = Utils.findRequiredViewAsType(source, R.id.focus_button, "field 'mFocusButton'", FocusButton.class);
  }

  @Override
  public void unbind() {
    UserItem target = this.target;
    // The target is nulled on the first unbind, so a second call fails here instead of clearing
    // fields twice.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mContent = null;
    target.mUserHead = null;
    target.mUserName = null;
    target.mTime = null;
        target.mFocusButton = null;
  }
}
