/*
 * Wires a CommentItem to its row. The constructor looks up each of the five row views by id in the
 * source view and stores it in the item's matching field, and unbind later clears those fields.
 */
package com.sina.weibocamera.ui.view.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.common.view.RoundedImageView;
import com.weibo.balloonfish.R;

public class CommentItem_ViewBinding implements Unbinder {
    private CommentItem target;

    public CommentItem_ViewBinding(CommentItem target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field from its description string if the id
        // is absent or the view has another type, so the layout and the fields must stay in step.
        target.mHeader = Utils.findRequiredViewAsType(source, R.id.comment_item_header, "field 'mHeader'", RoundedImageView.class);
        target.mHeaderVip = Utils.findRequiredViewAsType(source, R.id.comment_item_header_mask, "field 'mHeaderVip'", ImageView.class);
        target.mNickname = Utils.findRequiredViewAsType(source, R.id.comment_item_name, "field 'mNickname'", TextView.class);
        target.mTime = Utils.findRequiredViewAsType(source, R.id.comment_item_time, "field 'mTime'", TextView.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.comment_item_content, "field 'mContent'", TextView.class);
    }

    @Override
    public void unbind() {
        CommentItem target = this.target;
        // The target reference is cleared first, so a second unbind throws instead of running
        // twice. Nulling the fields releases the item's hold on the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHeader = null;
        target.mHeaderVip = null;
        target.mNickname = null;
        target.mTime = null;
        target.mContent = null;
    }
}
