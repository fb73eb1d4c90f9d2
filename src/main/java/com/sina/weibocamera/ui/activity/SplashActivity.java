/*
 * Runs the launch screen, which either shows a cached splash advert (still image, GIF or video) or
 * goes straight on to MainActivity. onCreate asks SplashAdManager for an advert and schedules
 * showLocalAdIfExist after DELAY_MAX. Whichever comes first, an Advertise delivered to onAdEvent
 * or that timeout, calls showAd, and mAdIsShowing stops the other path from showing a second
 * advert. Once an advert is visible, the skip button is scheduled after DELAY_MIN and gotoNextPage
 * after the advert's getMaxShowTime, all on the one DelayHandler. onPause removes every pending
 * runnable and onResume posts them again, using the mPageBack and mAdIsShowing flags to decide
 * what to restart.
 */
package com.sina.weibocamera.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ezandroid.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.common.scheme.SchemeUtil;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.ChannelUtils;
import com.sina.weibocamera.common.utils.CommentSettings;
import com.sina.weibocamera.common.utils.DelayHandler;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.view.TextureVideoView;
import com.sina.weibocamera.manager.SplashAdManager;
import com.sina.weibocamera.model.entity.Advertise;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.settings.SettingVideoModeActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.utils.SchemeUtils;
import com.weibo.balloonfish.R;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

public class SplashActivity extends BaseActivity {
    @BindView(R.id.root)
    View mRoot;
    @BindView(R.id.start_ad_image)
    ImageView mImageView;
    /**
     * Not bound by ButterKnife; showVideo looks it up only when a video advert is shown, so it
     * stays null for picture and GIF adverts and every use checks for null.
     */
    TextureVideoView mVideoView;
    @BindView(R.id.start_skip)
    TextView mSkipBtn;
    @BindView(R.id.start_appstore_logo)
    View mAppStoreLogo;
    private GifDrawable mGifDrawable;
    private Advertise mAdvertise;
    /**
     * Every delayed step goes through this one handler so onPause can cancel each one by
     * reference.
     */
    private DelayHandler mHandler = new DelayHandler();
    /**
     * Held as fields so the same instances passed to postDelayed can later be passed to
     * mHandler.remove.
     */
    private Runnable mGoToNextRunnable = () -> gotoNextPage();
    private Runnable mShowLocalAdRunnable = () -> showLocalAdIfExist();
    /**
     * The skip button appears only over a visible advert, so a timer that fires after a failed
     * load or before anything is shown does nothing.
     */
    private Runnable mShowSkipViewRunnable = new Runnable() {
        @Override
        public void run() {
            // && binds tighter than ||, so the video branch is checked only when mVideoView
            // exists.
            if (mImageView.getVisibility() == View.VISIBLE
                    || mVideoView != null && mVideoView.getVisibility() == View.VISIBLE) {
                mSkipBtn.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Set only by showAd; since showAd runs only when this is false, at most one advert is shown
     * per activity.
     */
    private boolean mAdIsShowing;
    /**
     * Set on the first pause; pageTrackEnable returns its inverse, so page tracking is on only
     * until the screen is first paused.
     */
    private boolean mReported = false;
    /**
     * DELAY_MIN is the wait before the skip button; DELAY_MAX is how long to wait for a fresh
     * advert before falling back to the cached one.
     */
    private static final int DELAY_MIN = 1000;
    private static final int DELAY_MAX = 3000;
    /**
     * False on the first onResume after onCreate, which must not restart anything because onCreate
     * already scheduled it; true after any pause.
     */
    private boolean mPageBack = false;
    private boolean mShowGuide = false;

    @Override
    protected boolean isSupportSwipeBack() {
        // Opts this screen out of swipe-back.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // Registered before requestSplashAd so onAdEvent can receive an Advertise that arrives in
        // reply.
        EventBusUtils.register(this);
        showMarketLogo();
        setRecommendVideoMode();

        // A logged-out user always starts with recommended video switched off.
        if (!UserSession.isLoggedIn() && CommentSettings.isRecommendVideoEnabled()) {
            CommentSettings.setRecommendVideoEnabled(false);
        }
        SplashAdManager.instance.requestSplashAd();

        // If no advert event has shown anything after DELAY_MAX, fall back to the cached advert or
        // leave.
        mHandler.postDelayed(mShowLocalAdRunnable, DELAY_MAX);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from a pause restarts timers; onPause removed them all.
        if (mPageBack) {
            if (mShowGuide) {
                if (mVideoView != null) {
                    mVideoView.start();
                    mHandler.postDelayed(mShowSkipViewRunnable, DELAY_MIN);
                }
            } else {
                mPageBack = false;
                if (mAdIsShowing) {
                    if (mVideoView != null) {
                        mVideoView.start();
                    }
                    // The full getMaxShowTime starts again here, not the time that was left at
                    // pause; the skip button, if not shown yet, follows after DELAY_MIN.
                    mHandler.postDelayed(mShowSkipViewRunnable, DELAY_MIN);
                    mHandler.postDelayed(mGoToNextRunnable, mAdvertise.getMaxShowTime());
                } else {
                    SplashAdManager.instance.requestSplashAd();
                    mHandler.postDelayed(mShowLocalAdRunnable, DELAY_MAX);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
        // Without these removals a timer could open MainActivity or show the skip button while the
        // screen is in the background.
        mHandler.remove(mShowLocalAdRunnable);
        mHandler.remove(mGoToNextRunnable);
        mHandler.remove(mShowSkipViewRunnable);
        mReported = true;
        mPageBack = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Drops the root background drawable so it is not kept after the screen is gone.
        mRoot.setBackgroundResource(0);
        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(false);
            mVideoView.release();
        }
        if (mGifDrawable != null) {
            mGifDrawable.recycle();
        }
    }

    /**
     * 显示渠道标
     */
    private void showMarketLogo() {
        // Only these two channel values get a store logo; an empty or any other channel leaves the
        // view as laid out.
        if (!TextUtils.isEmpty(ChannelUtils.getChannel())) {
            if (ChannelUtils.getChannel().equals("9015_0073")) {
                mAppStoreLogo.setBackgroundResource(R.drawable.leshi_logo);
            } else if (ChannelUtils.getChannel().equals("4251_7001")) {
                mAppStoreLogo.setBackgroundResource(R.drawable.sougou_logo);
            }
        }
    }

    /**
     * 首次启动时按渠道设置默认的视频模式
     */
    private void setRecommendVideoMode() {
        // The flag is written before the mode is chosen, so this runs on first launch only; with
        // an empty channel the flag is still set and the video mode is left unchanged.
        if (!PreferenceUtils.getBoolean(SettingVideoModeActivity.KEY_HAD_INIT_VIDEO_MODE, false)) {
            PreferenceUtils.putBoolean(SettingVideoModeActivity.KEY_HAD_INIT_VIDEO_MODE, true);
            if (!TextUtils.isEmpty(ChannelUtils.getChannel())) {
                if (ChannelUtils.getChannel().equals("20005_0005") || ChannelUtils.getChannel().equals("19002_0008")) {
                    CommentSettings.setVideoMode(SettingVideoModeActivity.LIST_MODE);
                } else {
                    CommentSettings.setVideoMode(SettingVideoModeActivity.FULLSCREEN_MODE);
                }
            }
        }
    }

    /**
     * Returns false when setup or start throws; gotoNextPage has then already run, so the caller
     * must not post the skip or leave timers.
     */
    private boolean showVideo(Uri uri) {
        boolean isOk = true;
        try {
            mVideoView = (TextureVideoView) findViewById(R.id.start_video);
            mVideoView.setKeepScreenOn(true);
            // Playback ending leaves at once; removing the pending leave timer keeps MainActivity
            // from being started a second time.
            mVideoView.setOnCompletionListener(mp -> {
                mHandler.remove(mGoToNextRunnable);
                gotoNextPage();
                StatisticsManager.onPageEvent("10000602", "2250");
            });
            mVideoView.setOnVideoSizeChangedListener((mp, width, height) -> {
                // Tall videos fill the screen: 720x1280 gives 1280 > 1080, so CENTER_CROP;
                // 1080x1080 gives 1080 > 1620 false, so CENTER.
                if (height > width * 1.5f) {
                    mVideoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
                } else {
                    mVideoView.setScaleType(TextureVideoView.ScaleType.CENTER);
                }
            });
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setVideoUri(this, uri);
            mVideoView.start();
        } catch (Exception e) {
            isOk = false;
            gotoNextPage();
        }
        return isOk;
    }

    private void showAd() {
        mAdIsShowing = true;
        // In each branch the skip and leave timers are posted only once the content is visible; a
        // load failure calls gotoNextPage at once.
        switch (mAdvertise.type) {
            case Advertise.TYPE_PIC:
                // The picture comes from the downloaded temporary file, wrapped as a file URI;
                // timers start in onLoadingComplete, so load time does not count towards
                // getMaxShowTime.
                ImageLoader2.load(ImageDownloader.Scheme.FILE.wrap(mAdvertise.getFlashAdDownloadEntity().getTmpPath())).listener(new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mImageView.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(mShowSkipViewRunnable, DELAY_MIN);
                        mHandler.postDelayed(mGoToNextRunnable, mAdvertise.getMaxShowTime());
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        gotoNextPage();
                    }
                }).into(mImageView);
                break;
            case Advertise.TYPE_GIF:
                try {
                    mGifDrawable = new GifDrawable(mAdvertise.getFlashAdDownloadEntity().getTmpPath());
                    // A loop count of 1 plays the GIF once rather than repeating it until the
                    // leave timer fires.
                    mGifDrawable.setLoopCount(1);
                    mImageView.setImageDrawable(mGifDrawable);
                    mImageView.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(mShowSkipViewRunnable, DELAY_MIN);
                    mHandler.postDelayed(mGoToNextRunnable, mAdvertise.getMaxShowTime());
                } catch (IOException e) {
                    gotoNextPage();
                }
                break;
            case Advertise.TYPE_VIDEO:
                boolean showed = showVideo(Uri.parse(mAdvertise.getFlashAdDownloadEntity().getTmpPath()));
                if (showed) {
                    mHandler.postDelayed(mShowSkipViewRunnable, DELAY_MIN);
                    mHandler.postDelayed(mGoToNextRunnable, mAdvertise.getMaxShowTime());
                }
                break;
            default:
                // A type this screen cannot show leaves at once, as a failed load does.
                gotoNextPage();
                break;
        }
    }

    /**
     * Runs DELAY_MAX after onCreate or onResume; with no cached advert the screen leaves at once.
     */
    private void showLocalAdIfExist() {
        if (!mAdIsShowing) {
            Advertise splashAd = SplashAdManager.instance.getSplashAd();
            if (splashAd != null) {// 有广告显示广告
                mAdvertise = splashAd;
                showAd();
            } else {
                gotoNextPage();
            }
        }
    }

    @OnClick(R.id.start_skip)
    public void onSkipClick() {
        // Pausing first stops the video from playing on during the switch to MainActivity.
        if (mVideoView != null) {
            mVideoView.pause();
        }
        StatisticsManager.onPageEvent("10000602", "2009");
        gotoNextPage();
    }

    @OnClick({R.id.start_ad_image, R.id.start_video})
    public void onAdClick(View v) {
        StatisticsManager.onPageEvent("10000602", "1156");
        // A click before any advert is set only records the event.
        if (mAdvertise == null) {
            return;
        }
        // Every branch that leaves removes mGoToNextRunnable first so the timer cannot also start
        // MainActivity; when a target cannot be handled the splash stays and the timer keeps
        // running.
        switch (mAdvertise.targetType) {
            case Advertise.TARGET_VIDEO:
                // Non-app-scheme data is passed to VideoListActivity as is; empty data leaves the
                // splash in place.
                if (!SchemeUtil.isAppScheme(mAdvertise.targetData)) {
                    if (!TextUtils.isEmpty(mAdvertise.targetData)) {
                        mHandler.remove(mGoToNextRunnable);
                        VideoListActivity.launch(this, mAdvertise.targetData, true);
                        finish();
                    }
                } else {
                    boolean isSuccess = SchemeUtils.handleUri(this, Uri.parse(mAdvertise.targetData));
                    if (isSuccess) {
                        mHandler.remove(mGoToNextRunnable);
                        finish();
                    }
                }
                break;

            case Advertise.TARGET_TOPIC: {
                // Data that does not parse to a topic id above zero leaves the splash in place.
                int topicId = IntUtils.parseInt(mAdvertise.targetData, 0);
                if (topicId > 0) {
                    mHandler.remove(mGoToNextRunnable);
                    TopicActivity.launch(this, topicId, true);
                    finish();
                }
            }
            break;

            case Advertise.TARGET_H5:
                // Unlike the video branch, this one always finishes, whether or not handleUri
                // succeeds.
                mHandler.remove(mGoToNextRunnable);
                if (!SchemeUtil.isAppScheme(mAdvertise.targetData)) {
                    SimpleWebViewActivity.jumpToThis(this, mAdvertise.targetData, "", true);
                } else {
                    SchemeUtils.handleUri(this, Uri.parse(mAdvertise.targetData));
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdEvent(Advertise advertise) {
        // An advert arriving after one is already showing is ignored; otherwise any pending leave
        // timer is cancelled so the new advert gets its full getMaxShowTime.
        if (!mAdIsShowing) {
            mHandler.remove(mGoToNextRunnable);
            mAdvertise = advertise;
            showAd();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands activity results to the login helper from BaseActivity when one exists.
        if (mLoginHelper != null) {
            mLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * finish removes the splash from the back stack, so Back from MainActivity does not return
     * here.
     */
    private void gotoNextPage() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Empty, so Back cannot dismiss the splash.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected boolean pageTrackEnable() {
        return !mReported;
    }

    @Override
    public String getPageId() {
        return "30000011";
    }

}
