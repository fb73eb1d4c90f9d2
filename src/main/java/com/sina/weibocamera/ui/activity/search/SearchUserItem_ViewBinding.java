/*
 * Finds the avatar and name views of a SearchUserItem row under the given source view, and sets
 * both fields back to null on unbind.
 */
package com.sina.weibocamera.ui.activity.search;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.weibo.balloonfish.R;

    public class SearchUserItem_ViewBinding implements Unbinder {
  private SearchUserItem target;

  public SearchUserItem_ViewBinding(SearchUserItem target, View source) {
    this.target = target;

    // Both lookups throw, naming the field, if the row layout lacks the id or holds a view of
    // another class.
    target.mUserHead = Utils.findRequiredViewAsType(source, R.id.user_head, "field 'mUserHead'", UserHeadRoundedImageView.class);
    target.mItemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'mItemName'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchUserItem target = this.target;
    // A binding can be released only once; a second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserHead = null;
    target.mItemName = null;
  }
}
