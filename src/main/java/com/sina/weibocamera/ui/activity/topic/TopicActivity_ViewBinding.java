/*
 * Finds five required views under the given root by resource id and stores each, cast to its
 * declared type, into the matching TopicActivity field; unbind later nulls those same fields and
 * forgets the target. The binding works only once: after the first unbind the target reference is
 * null, so a second call fails with IllegalStateException.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.SwipeRefreshLayout;
import com.sina.weibocamera.common.view.recycler.RecyclerViewEx;
import com.weibo.balloonfish.R;

public class TopicActivity_ViewBinding implements Unbinder {
    private TopicActivity target;

    public TopicActivity_ViewBinding(TopicActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the requested class; the
        // quoted field name is used only in that error message.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mEmptyView'", ErrorView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEx.class);
        target.mStickerButton = Utils.findRequiredViewAsType(source, R.id.topic_sticker, "field 'mStickerButton'", ImageView.class);
        target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.topic_play, "field 'mPlayButton'", ImageView.class);
    }

    @Override
    public void unbind() {
        TopicActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
        target.mEmptyView = null;
        target.mRecyclerView = null;
        target.mStickerButton = null;
        target.mPlayButton = null;
    }
}
