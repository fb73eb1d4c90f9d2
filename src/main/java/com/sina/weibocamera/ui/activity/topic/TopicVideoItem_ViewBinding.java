/*
 * Binds a TopicVideoItem's two cover views, the SimpleDraweeView used for webp and the
 * IconImageView used for still images, by resource id under the given root. Both fields are
 * cleared on unbind.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibocamera.common.view.IconImageView;
import com.weibo.balloonfish.R;

public class TopicVideoItem_ViewBinding implements Unbinder {
    private TopicVideoItem target;

    public TopicVideoItem_ViewBinding(TopicVideoItem target, View source) {
        this.target = target;

        target.mWebpCover = Utils.findRequiredViewAsType(source, R.id.topic_image, "field 'mWebpCover'", SimpleDraweeView.class);
        target.mImageCover = Utils.findRequiredViewAsType(source, R.id.topic_cover, "field 'mImageCover'", IconImageView.class);
    }

    @Override
    public void unbind() {
        TopicVideoItem target = this.target;
        // A repeated unbind throws because the first call already nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebpCover = null;
        target.mImageCover = null;
    }
}
