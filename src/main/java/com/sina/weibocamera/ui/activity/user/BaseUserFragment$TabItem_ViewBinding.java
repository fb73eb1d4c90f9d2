/*
 * Binds a TabItem's image and text fields to the tab_image and tab_text views under the given root
 * view, and sets them back to null on unbind.
 */
package com.sina.weibocamera.ui.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;

public class BaseUserFragment$TabItem_ViewBinding implements Unbinder {
  private BaseUserFragment.TabItem target;

  public BaseUserFragment$TabItem_ViewBinding(BaseUserFragment.TabItem target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.tab_image, "field 'image'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.tab_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseUserFragment.TabItem target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.text = null;
  }
}
