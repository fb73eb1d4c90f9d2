/*
 * Binds the five fields of the sticker entry's holder to views in its item layout. Each view is
 * looked up by id with a required-view lookup, which fails when the view is missing or of another
 * type. unbind nulls every field so the holder no longer refers to the views, and it may run only
 * once.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.view.loading.MaterialLoadingView;

public class EffectListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EffectListAdapter.ViewHolder target;

  public EffectListAdapter$ViewHolder_ViewBinding(EffectListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.item_sticker_image, "field 'icon'", ImageView.class);
    target.downTag = Utils.findRequiredViewAsType(source, R.id.item_sticker_down, "field 'downTag'", ImageView.class);
    target.selectTag = Utils.findRequiredViewAsType(source, R.id.item_sticker_select, "field 'selectTag'", ImageView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.item_sticker_loading, "field 'loading'", MaterialLoadingView.class);
    target.music = Utils.findRequiredViewAsType(source, R.id.item_sticker_muisc, "field 'music'", ImageView.class);
  }

  @Override
  public void unbind() {
    EffectListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call throw.
    this.target = null;

    target.icon = null;
    target.downTag = null;
    target.selectTag = null;
    target.loading = null;
    target.music = null;
  }
}
