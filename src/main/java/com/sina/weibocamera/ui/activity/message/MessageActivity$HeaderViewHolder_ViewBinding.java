/*
 * Binds MessageActivity's header holder to the header layout. It stores the two count badges into
 * the holder's fields, and gives the fan and notice rows debounced listeners that call onFanClick
 * and onNoticeClick. The two clickable views are kept here so that unbind, which may run only
 * once, can remove their listeners.
 */
package com.sina.weibocamera.ui.activity.message;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.weibocamera.ui.view.NewsNumberTextView;
import com.weibo.balloonfish.R;

public class MessageActivity$HeaderViewHolder_ViewBinding implements Unbinder {
  private MessageActivity.HeaderViewHolder target;

  private View viewMessageFan;

  private View viewMessageNotice;

  public MessageActivity$HeaderViewHolder_ViewBinding(
      final MessageActivity.HeaderViewHolder target, View source) {
    this.target = target;

    View view;
    target.mNewFansCount = Utils.findRequiredViewAsType(source, R.id.message_new_fan_num, "field 'mNewFansCount'", NewsNumberTextView.class);
    target.mNewNoticeCount = Utils.findRequiredViewAsType(source, R.id.message_new_notice_num, "field 'mNewNoticeCount'", NewsNumberTextView.class);
    // The fan and notice rows have no holder field; they are looked up only to attach a listener,
    // and a missing id throws.
    view = Utils.findRequiredView(source, R.id.message_fan, "method 'onFanClick'");
    viewMessageFan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFanClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.message_notice, "method 'onNoticeClick'");
    viewMessageNotice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoticeClick();
      }
    });
  }

  @Override
  public void unbind() {
    MessageActivity.HeaderViewHolder target = this.target;
    // target doubles as the bound flag: a second unbind sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewFansCount = null;
    target.mNewNoticeCount = null;

    viewMessageFan.setOnClickListener(null);
    viewMessageFan = null;
    viewMessageNotice.setOnClickListener(null);
    viewMessageNotice = null;
  }
}
