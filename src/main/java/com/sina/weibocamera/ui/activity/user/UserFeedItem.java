/*
 * Binds one Feed to a single image cell, with a type chosen at construction: type 0 shows the
 * first video's cover image, and type 1 the first picture's small image. The constructor fixes the
 * cell height, and bindViews applies it to the bound image view. bindData resets the placeholder
 * icon and background on every bind before loading. The shared loading listener clears that
 * placeholder once the image arrives.
 */
package com.sina.weibocamera.ui.activity.user;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ezandroid.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.common.base.adapter.AdapterAttachment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.AdapterItemHelper;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.view.IconImageView;
import com.sina.weibocamera.model.entity.Feed;
import com.weibo.balloonfish.R;

public class UserFeedItem implements AdapterItem<Feed> {

    @BindView(R.id.image)
    IconImageView mImage;
    /**
     * 0 loads video covers and 1 loads pictures; any other value keeps the 158dp height and loads
     * nothing.
     */
    private int feedType = 0;

    public UserFeedItem(int type) {
        feedType = type;
        if (feedType == 1) {
            // Type 1 fits three cells across the screen after 8dp; e.g. a 1080px width at density
            // 3 gives (1080 - 24) / 3 = 352px, with integer division.
            imageSize = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(8.0F)) / 3;
        } else {
            imageSize = DensityUtils.dp2px(158.0F);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_feed;
    }

    @Override
    public void bindViews(View layout) {
        ButterKnife.bind(this, layout);
        ViewGroup.LayoutParams params = mImage.getLayoutParams();
        params.height = imageSize;
        mImage.setLayoutParams(params);
    }

    private int imageSize;

    @Override
    public void bindData(Feed feed, int position) {
        // Cells are reused, so the old image is cleared and the placeholder restored; if the feed
        // has no matching media, the placeholder simply stays.
        mImage.setImageDrawable(null);
        mImage.setIcon(R.drawable.icon_default);
        mImage.setBackground(R.color.list_item_default_bg);
        if (feed != null && feed.status != null) {
            if (feedType == 0 && CollectionUtils.isNotEmpty(feed.status.videos)) {
                ImageLoader2.load(feed.status.videos.get(0).imageUrl).fadeIn(true).listener(imageLoadingListener).into(mImage);
            } else if (feedType == 1 && CollectionUtils.isNotEmpty(feed.status.pics)) {
                ImageLoader2.load(feed.status.pics.get(0).smallPic).fadeIn(true).listener(imageLoadingListener).into(mImage);
            }
        }
    }


    /**
     * Shared by every load on this item and acts on mImage, not on the view argument, so the
     * placeholder is cleared on the bound image view.
     */
    private SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mImage.setIcon(null);
            mImage.setBackground(null);
            super.onLoadingComplete(imageUri, view, loadedImage);
        }
    };

    @Override
    public void attach(AdapterAttachment attachment) {
        // Attachment handling is delegated to AdapterItemHelper.
        AdapterItemHelper.attach(this, attachment);
    }
}
