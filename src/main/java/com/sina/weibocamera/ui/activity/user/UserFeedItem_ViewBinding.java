/*
 * Looks up the required image view by id and stores it in the item's mImage, and unbind clears it
 * again. Because the first unbind also drops the target reference, a second call throws
 * IllegalStateException.
 */
package com.sina.weibocamera.ui.activity.user;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;
import com.sina.weibocamera.common.view.IconImageView;

public class UserFeedItem_ViewBinding implements Unbinder {
  private UserFeedItem target;

  public UserFeedItem_ViewBinding(UserFeedItem target, View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", IconImageView.class);
  }

  @Override
  public void unbind() {
    UserFeedItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
  }
}
