/*
 * Sets the three view fields of ShareDialog by id. findRequiredViewAsType fails when a view is
 * absent or of another type, and unbind nulls the fields again.
 */
package com.sina.weibocamera.ui.view.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.weibo.balloonfish.R;

public class ShareDialog_ViewBinding implements Unbinder {
  private ShareDialog target;

  public ShareDialog_ViewBinding(ShareDialog target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.share_recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
    target.mShareDelete = Utils.findRequiredViewAsType(source, R.id.share_delete, "field 'mShareDelete'", TextView.class);
    target.mShareCancel = Utils.findRequiredViewAsType(source, R.id.share_cancel, "field 'mShareCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareDialog target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mShareDelete = null;
    target.mShareCancel = null;
  }
}
