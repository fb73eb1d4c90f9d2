/*
 * Wires a VideoListItem to its row view. The constructor finds each of the six views by id in the
 * source and assigns it to the item's matching field, and unbind clears them again.
 */
package com.sina.weibocamera.ui.view.item;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibocamera.common.view.IconImageView;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.weibo.balloonfish.R;

public class VideoListItem_ViewBinding implements Unbinder {
    private VideoListItem target;

    public VideoListItem_ViewBinding(VideoListItem target, View source) {
        this.target = target;

        // A missing id, or a view of another type, makes the lookup fail with a message naming the
        // field. The layout must therefore hold all six ids with these view types.
        target.mVideoHomeUserImage = Utils.findRequiredViewAsType(source, R.id.video_home_user_image, "field 'mVideoHomeUserImage'", UserHeadRoundedImageView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
        target.mLikeCount = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'mLikeCount'", TextView.class);
        target.mImageCover = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'mImageCover'", IconImageView.class);
        target.mWebpCover = Utils.findRequiredViewAsType(source, R.id.webp_cover, "field 'mWebpCover'", SimpleDraweeView.class);
    }

    @Override
    public void unbind() {
        VideoListItem target = this.target;
        // Clearing target before the fields means a repeated unbind throws. Nulling the fields
        // lets the item drop its references to the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoHomeUserImage = null;
        target.mUserName = null;
        target.mContent = null;
        target.mLikeCount = null;
        target.mImageCover = null;
        target.mWebpCover = null;
    }
}
