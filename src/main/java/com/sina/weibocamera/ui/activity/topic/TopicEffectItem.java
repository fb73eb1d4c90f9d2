/*
 * Displays one JsonEffect in an adapter cell. The layout id tells the adapter what to inflate,
 * bindViews wires the three image views, and bindData loads the effect icon from its URL with a
 * default placeholder, then picks a corner badge.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ezandroid.library.image.ImageLoader2;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.common.base.adapter.AdapterAttachment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.AdapterItemHelper;
import com.weibo.balloonfish.R;

public class TopicEffectItem implements AdapterItem<JsonEffect> {
    @BindView(R.id.item_effect_image)
    ImageView image;
    @BindView(R.id.item_effect_flag)
    ImageView flag;
    @BindView(R.id.item_effect_select)
    ImageView select;

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_effect;
    }

    @Override
    public void bindViews(View root) {
        ButterKnife.bind(this, root);
    }

    @Override
    public void bindData(JsonEffect e, int position) {
        // A null effect leaves the views untouched, so they keep whatever icon and badge they
        // already show.
        if (e != null) {
            ImageLoader2.load(e.icon_url)
                    .placeholder(R.drawable.camera_sticker_load_default_graph)
                    .into(image);
            // category 2 marks a 3D sticker
            if (2 == e.category) {
                flag.setImageResource(R.drawable.props_stickers_icon_3d);
                flag.setVisibility(View.VISIBLE);
            } else if ("2".equals(e.type)) {
                flag.setImageResource(R.drawable.props_stickers_icon_music);
                flag.setVisibility(View.VISIBLE);
            } else {
                // Hiding is needed because an earlier bindData on the same views may have made the
                // badge visible.
                flag.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void attach(AdapterAttachment attachment) {
        AdapterItemHelper.attach(this, attachment);
    }
}
