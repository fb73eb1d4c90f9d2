/*
 * Connects SplashActivity's views and click handlers in the ButterKnife style. The constructor
 * looks up each required view in source, stores it in the activity's fields and attaches a
 * debouncing click listener where a handler exists; unbind reverses this. Both the advert image
 * and the video view call onAdClick. The video view only gets a listener here, because the
 * activity fills its own mVideoView field in showVideo.
 */
package com.sina.weibocamera.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  /**
   * Kept so unbind can detach each listener after the activity's fields are cleared.
   */
  private View adImageView;
  private View skipView;
  private View videoView;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mRoot = Utils.findRequiredView(source, R.id.root, "field 'mRoot'");
    View adImage = Utils.findRequiredView(source, R.id.start_ad_image, "field 'mImageView' and method 'onAdClick'");
    target.mImageView = Utils.castView(adImage, R.id.start_ad_image, "field 'mImageView'", ImageView.class);
    adImageView = adImage;
    adImage.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdClick(p0);
      }
    });
    View skip = Utils.findRequiredView(source, R.id.start_skip, "field 'mSkipBtn' and method 'onSkipClick'");
    target.mSkipBtn = Utils.castView(skip, R.id.start_skip, "field 'mSkipBtn'", TextView.class);
    skipView = skip;
    skip.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipClick();
      }
    });
    target.mAppStoreLogo = Utils.findRequiredView(source, R.id.start_appstore_logo, "field 'mAppStoreLogo'");
    // The lookup message names only the method, because no field is filled for this view.
    View video = Utils.findRequiredView(source, R.id.start_video, "method 'onAdClick'");
    videoView = video;
    video.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mImageView = null;
    target.mSkipBtn = null;
    target.mAppStoreLogo = null;

    adImageView.setOnClickListener(null);
    adImageView = null;
    skipView.setOnClickListener(null);
    skipView = null;
    videoView.setOnClickListener(null);
    videoView = null;
  }
}
