/*
 * Grid cell for one ShareItem. getLayoutId names item_share, bindViews fills the icon and label
 * fields from that view through ButterKnife, and bindData copies the item's icon resource and name
 * into them.
 */
package com.sina.weibocamera.ui.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.common.base.adapter.AdapterAttachment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.AdapterItemHelper;
import com.sina.weibocamera.common.model.entity.ShareItem;
import com.weibo.balloonfish.R;

public class ShareMenuItem implements AdapterItem<ShareItem> {
    @BindView(R.id.share_icon)
    ImageView mShareIcon;
    @BindView(R.id.share_name)
    TextView mShareName;

    @Override
    public int getLayoutId() {
        return R.layout.item_share;
    }

    @Override
    public void bindViews(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    /**
     * Requires bindViews to have run first, since both fields stay null until then.
     */
    @Override
    public void bindData(ShareItem item, int position) {
        mShareIcon.setImageResource(item.shareIcon);
        mShareName.setText(item.shareName);
    }

    @Override
    public void attach(AdapterAttachment<ShareItem> attachment) {
        AdapterItemHelper.attach(this, attachment);
    }
}
