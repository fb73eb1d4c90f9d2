/*
 * Connects a BlacklistItem to the views of one row: the constructor looks up the avatar, name,
 * button and click area by id under the given root, checking each against its expected type, and
 * unbind clears them again. A binding can be unbound only once, because the target reference is
 * dropped first and a repeat call fails.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.weibo.balloonfish.R;

public class BlacklistItem_ViewBinding implements Unbinder {
  private BlacklistItem target;

  public BlacklistItem_ViewBinding(BlacklistItem target, View source) {
    this.target = target;

    // The lookup fails when the id is missing from the row or the view is not of the expected
    // class.
    target.mUserHeadView = Utils.findRequiredViewAsType(source, R.id.user_head, "field 'mUserHeadView'", UserHeadRoundedImageView.class);
    target.mItemNameView = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'mItemNameView'", TextView.class);
    target.mUnBlackView = Utils.findRequiredViewAsType(source, R.id.unblack, "field 'mUnBlackView'", TextView.class);
    target.mClickLayout = Utils.findRequiredViewAsType(source, R.id.click_layout, "field 'mClickLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BlacklistItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserHeadView = null;
    target.mItemNameView = null;
    target.mUnBlackView = null;
    target.mClickLayout = null;
  }
}
