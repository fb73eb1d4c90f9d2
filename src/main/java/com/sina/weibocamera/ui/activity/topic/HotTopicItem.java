/*
 * Renders one topic row with its name, summary and total count. ButterKnife fills the three
 * TextView fields in bindViews, so bindViews must run before bindData.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.common.base.adapter.AdapterAttachment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.AdapterItemHelper;
import com.sina.weibocamera.model.entity.Topic;
import com.weibo.balloonfish.R;

public class HotTopicItem implements AdapterItem<Topic> {

    @BindView(R.id.topic_title)
    TextView mTopicTitle;
    @BindView(R.id.topic_des)
    TextView mTopicDes;
    @BindView(R.id.video_count)
    TextView mVideoCount;

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_list;
    }

    @Override
    public void bindViews(View root) {
        ButterKnife.bind(this, root);
    }

    @Override
    public void bindData(Topic data, int position) {
        // A null topic leaves the views showing whatever text they held before.
        if (data != null) {
            mTopicTitle.setText(data.name);
            mTopicDes.setText(data.summary);
            mVideoCount.setText(String.valueOf(data.total));
        }
    }

    @Override
    public void attach(AdapterAttachment adapterHelper) {
        // Attaching is delegated to the shared AdapterItemHelper.
        AdapterItemHelper.attach(this, adapterHelper);
    }
}
