/*
 * Renders one video feed row: the author's avatar and name, the title as rich text, a like count
 * with a liked or unliked icon, and a cover. The cover is either a static image or an auto-playing
 * animated WebP. bindData picks the cover by whether the first video has a webp URL, and only one
 * of the two cover views is visible at a time. A view statistic for the feed is sent when a cover
 * is shown: right away for the static image, and once Fresco sets the final image for WebP.
 * Tapping the avatar or name opens the author's profile.
 */
package com.sina.weibocamera.ui.view.item;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ezandroid.library.image.ImageLoader2;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.common.base.adapter.AdapterAttachment;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.AdapterItemHelper;
import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.analytics.AnalyticsInitializer;
import com.sina.weibocamera.common.manager.analytics.ShareRecord;
import com.sina.weibocamera.common.manager.analytics.StatParams;
import com.sina.weibocamera.common.view.IconImageView;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.utils.RichTextParser;
import com.weibo.balloonfish.R;

public class VideoListItem implements AdapterItem<Feed> {

    @BindView(R.id.video_home_user_image)
    UserHeadRoundedImageView mVideoHomeUserImage;
    @BindView(R.id.user_name)
    TextView mUserName;
    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.like_count)
    TextView mLikeCount;
    @BindView(R.id.image_cover)
    IconImageView mImageCover;
    @BindView(R.id.webp_cover)
    SimpleDraweeView mWebpCover;

    private Activity activity;
    /**
     * Page identifier passed to StatisticsManager with each feed view event.
     */
    private String pageId;

    public VideoListItem(Activity activity, String pageId) {
        this.activity = activity;
        this.pageId = pageId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_video_list_item;
    }

    @Override
    public void bindViews(View convertView) {
        ButterKnife.bind(this, convertView);
    }

    @Override
    public void attach(AdapterAttachment attachment) {
        AdapterItemHelper.attach(this, attachment);
    }

    @Override
    public void bindData(Feed feed, int position) {
        // Without a status, a video list or a first video, the method returns before touching any
        // view. Only the first video of the list is shown.
        if (feed == null || feed.status == null || feed.status.videos == null
                || feed.status.videos.size() < 1) {
            return;
        }
        Video video = feed.status.videos.get(0);
        if (video == null) {
            return;
        }

        mUserName.setText(feed.status.user.screenName);
        ImageLoader2.load(feed.status.user.profileImageUrl)
                .placeholder(R.drawable.default_user_head)
                .into(mVideoHomeUserImage);
        // An empty or null webp selects the static image cover. Any other value is parsed as a URI
        // for Fresco.
        if (TextUtils.isEmpty(video.webp)) {
            showImageCover(video, feed);
        } else {
            showWebpCover(video, feed);
        }
        mUserName.setOnClickListener(v -> UserActivity.launch(activity, feed.status.user));
        mVideoHomeUserImage.setOnClickListener(v -> UserActivity.launch(activity, feed.status.user));
        SpannableString spanContent = RichTextParser.getDisplayContent(feed.status.title, activity);
        mContent.setText(spanContent);

        updateLikeState(feed);
    }

    private void showImageCover(Video video, Feed feed) {
        mImageCover.setVisibility(View.VISIBLE);
        mWebpCover.setVisibility(View.GONE);
        // Detaches the WebP controller that a recycled row may still hold, since that view is now
        // hidden.
        mWebpCover.setController(null);
        // The old bitmap is cleared, and a default icon and background stand in until loading
        // completes. The listener then removes both so only the cover shows.
        mImageCover.setImageDrawable(null);
        mImageCover.setIcon(R.drawable.icon_default);
        mImageCover.setBackground(R.color.list_item_default_bg);
        ImageLoader2.load(video.imageUrl)
                .listener(new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mImageCover.setIcon(null);
                        mImageCover.setBackground(null);
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                })
                .into(mImageCover);
        // Called right after the load is started, not when it finishes, unlike the WebP path.
        sendFeedStatistics(feed);
    }

    private void showWebpCover(Video video, Feed feed) {
        mImageCover.setVisibility(View.GONE);
        mWebpCover.setVisibility(View.VISIBLE);
        // The listener sends statistics only once the final image is set, so a WebP load that
        // never reaches that point reports nothing.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(video.webp))
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        sendFeedStatistics(feed);
                    }
                })
                .build();
        mWebpCover.setController(controller);
    }

    private void updateLikeState(Feed feed) {
        mLikeCount.setText(formatCount(feed.status.like_count));

        // Chooses the selected or the plain like icon from isLike and places it to the left of the
        // count.
        if (feed.status.isLike()) {
            Drawable like = activity.getResources().getDrawable(R.drawable.zan_list_selected);
            like.setBounds(0, 0, DensityUtils.dpToPx(3.0f), 0);
            mLikeCount.setCompoundDrawablesWithIntrinsicBounds(like, null, null, null);

        } else {
            Drawable like = activity.getResources().getDrawable(R.drawable.zan_list);
            like.setBounds(0, 0, DensityUtils.dpToPx(3.0f), 0);
            mLikeCount.setCompoundDrawablesWithIntrinsicBounds(like, null, null, null);
        }
    }

    /**
     * Shortens a count using W for ten thousands and Y for hundred millions, truncating rather
     * than rounding. For example, 9999 stays "9999". 12345 gives 12345/1000=12, then 12.0f/10=1.2,
     * so "1.2W". 123456 gives 123456/10000=12, so "12W". 123456789 gives 123456789/10000000=12, so
     * "1.2Y".
     */
    private String formatCount(String countStr) {
        String countStrTmp = "";
        int count = IntUtils.parseInt(countStr);
        if (count < 10000) {
            countStrTmp += count;
        } else if (count < 100000) {
            countStrTmp += count / 1000 * 1.0f / 10 + "W";
        } else if (count < 100000000) {
            countStrTmp += count / 10000 + "W";
        } else if (count >= 100000000) {
            countStrTmp += count / 10000000 * 1.0f / 10 + "Y";
        }
        return countStrTmp;
    }

    private void sendFeedStatistics(Feed feed) {
        //视频打点
        if (feed != null && feed.status != null && !TextUtils.isEmpty(feed.source)) {
            StatParams params = new StatParams();
            params.extra = "";
            params.from = "listview";
            ShareRecord shareRecord = new ShareRecord();
            shareRecord.statusId = feed.status.mid;
            shareRecord.source = feed.source;
            AnalyticsInitializer.send(params, shareRecord);
            StatisticsManager.onPageEvent(pageId, "2010");
        }
    }
}
