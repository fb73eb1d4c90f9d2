/*
 * Renders a Feed's first video as a cover cell whose height is computed once per item from the
 * screen width. When the video has a webp URL, the SimpleDraweeView plays it through Fresco.
 * Otherwise the IconImageView shows a placeholder icon and background, then loads the still image
 * URL, and loadingListener removes the placeholder when the bitmap arrives. Each branch hides the
 * other view.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ezandroid.library.image.ImageLoader2;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.common.base.adapter.AdapterAttachment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.AdapterItemHelper;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.view.IconImageView;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Video;
import com.weibo.balloonfish.R;

public class TopicVideoItem implements AdapterItem<Feed> {
    @BindView(R.id.topic_image)
    SimpleDraweeView mWebpCover;
    @BindView(R.id.topic_cover)
    IconImageView mImageCover;
    /**
     * Pixel height that bindViews applies to both cover views.
     */
    private int coverHeight;

    private SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // Clears the default icon and background that bindData set before it started this
            // load.
            mImageCover.setIcon(null);
            mImageCover.setBackground(null);
            super.onLoadingComplete(s, view, bitmap);
        }
    };

    /**
     * The height is a third of the screen width minus 8 dp, scaled by 1.33. For example, a width
     * of 1080 px with 8 dp equal to 24 px gives (1080 - 24) / 3 = 352, and 352 times 1.33 =
     * 468.16, truncated to 468.
     */
    public TopicVideoItem() {
        // 宽高比 4:3
        coverHeight = (int) ((ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(8.0F)) / 3 * 1.33F);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_video;
    }

    @Override
    public void bindViews(View root) {
        ButterKnife.bind(this, root);

        ViewGroup.LayoutParams lp = mWebpCover.getLayoutParams();
        lp.height = coverHeight;
        mWebpCover.setLayoutParams(lp);
        // Both views receive the same LayoutParams object, so they share the computed height.
        mImageCover.setLayoutParams(lp);
    }

    @Override
    public void bindData(Feed item, int position) {
        // A null feed, a null status or an empty video list skips binding entirely and leaves the
        // previous content in place.
        if (item != null && item.status != null && CollectionUtils.isNotEmpty(item.status.videos)) {
            Video video = item.status.videos.get(0);
            if (video != null) {
                if (!TextUtils.isEmpty(video.webp)) {
                    mWebpCover.setVisibility(View.VISIBLE);
                    mImageCover.setVisibility(View.GONE);

                    AbstractDraweeController c = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(video.webp))
                            .setAutoPlayAnimations(true)
                            .build();

                    mWebpCover.setController(c);
                } else {
                    mWebpCover.setVisibility(View.GONE);
                    // Removes any webp controller that a previous bind attached to this view.
                    mWebpCover.setController(null);
                    mImageCover.setVisibility(View.VISIBLE);
                    // Clearing the drawable and restoring the placeholder keeps the previous still
                    // image from showing while the new one loads.
                    mImageCover.setImageDrawable(null);
                    mImageCover.setIcon(R.drawable.icon_default);
                    mImageCover.setBackground(R.color.list_item_default_bg);

                    ImageLoader2.load(video.imageUrl)
                            .listener(loadingListener)
                            .into(mImageCover);
                }
            }
        }
    }

    @Override
    public void attach(AdapterAttachment attachment) {
        AdapterItemHelper.attach(this, attachment);
    }
}
