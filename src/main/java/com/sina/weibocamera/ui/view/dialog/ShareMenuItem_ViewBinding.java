/*
 * Binding for ShareMenuItem. The constructor looks up the icon and name views by id, failing if
 * either is absent or of the wrong type, and unbind nulls both fields.
 */
package com.sina.weibocamera.ui.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;

public class ShareMenuItem_ViewBinding implements Unbinder {
  private ShareMenuItem target;

  public ShareMenuItem_ViewBinding(ShareMenuItem target, View source) {
    this.target = target;

    target.mShareIcon = Utils.findRequiredViewAsType(source, R.id.share_icon, "field 'mShareIcon'", ImageView.class);
    target.mShareName = Utils.findRequiredViewAsType(source, R.id.share_name, "field 'mShareName'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareMenuItem target = this.target;
    // Clearing target first makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShareIcon = null;
    target.mShareName = null;
  }
}
