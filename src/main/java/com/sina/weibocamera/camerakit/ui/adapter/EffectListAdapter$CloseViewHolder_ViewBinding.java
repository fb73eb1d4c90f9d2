/*
 * Binds the close entry's holder fields to views in its item layout. The constructor looks up the
 * sticker image and selection mark by id and casts them, failing if either is absent. unbind then
 * clears both fields.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.camerakit.R;

public class EffectListAdapter$CloseViewHolder_ViewBinding implements Unbinder {
  private EffectListAdapter.CloseViewHolder target;

  public EffectListAdapter$CloseViewHolder_ViewBinding(EffectListAdapter.CloseViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.item_sticker_image, "field 'icon'", ImageView.class);
    target.selectTag = Utils.findRequiredViewAsType(source, R.id.item_sticker_select, "field 'selectTag'", ImageView.class);
  }

  @Override
  public void unbind() {
    EffectListAdapter.CloseViewHolder target = this.target;
    // Because target is nulled on the first call, any second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.selectTag = null;
  }
}
