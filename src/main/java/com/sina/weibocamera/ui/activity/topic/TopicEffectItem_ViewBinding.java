/*
 * Looks up the image, flag and select views of a TopicEffectItem by id under the given root, casts
 * each to ImageView and stores it in the item's fields. unbind nulls those fields and the target,
 * and throws IllegalStateException if it is called again.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;

public class TopicEffectItem_ViewBinding implements Unbinder {
    private TopicEffectItem target;

    public TopicEffectItem_ViewBinding(TopicEffectItem target, View source) {
        this.target = target;

        target.image = Utils.findRequiredViewAsType(source, R.id.item_effect_image, "field 'image'", ImageView.class);
        target.flag = Utils.findRequiredViewAsType(source, R.id.item_effect_flag, "field 'flag'", ImageView.class);
        target.select = Utils.findRequiredViewAsType(source, R.id.item_effect_select, "field 'select'", ImageView.class);
    }

    @Override
    public void unbind() {
        TopicEffectItem target = this.target;
        // A null target means unbind already ran once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.flag = null;
        target.select = null;
    }
}
