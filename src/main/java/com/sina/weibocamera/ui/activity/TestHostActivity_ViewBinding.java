/*
 * Connects TestHostActivity's views and click handlers in the ButterKnife style. The constructor
 * looks up each required view in source, stores it in the activity's field and, for four of them,
 * attaches a debouncing click listener that calls the matching on...Click method. mUmengInfo is
 * only bound, with no listener. unbind nulls the activity's fields, detaches the four listeners
 * and may run only once.
 */
package com.sina.weibocamera.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weibo.balloonfish.R;

public class TestHostActivity_ViewBinding implements Unbinder {
  private TestHostActivity target;

  /**
   * References to the clickable views, kept so unbind can remove their listeners after the
   * activity's fields are nulled.
   */
  private View testHostView;
  private View releaseHostView;
  private View copyButtonView;
  private View recommendWebpView;

  public TestHostActivity_ViewBinding(TestHostActivity target, View source) {
    this.target = target;

    // findRequiredView fails with this message naming the field and method if the layout lacks the
    // id.
    View testHost = Utils.findRequiredView(source, R.id.test_host, "field 'mTestHostV' and method 'onTestHostClick'");
    target.mTestHostV = testHost;
    testHostView = testHost;
    testHost.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTestHostClick();
      }
    });
    View releaseHost = Utils.findRequiredView(source, R.id.release_host, "field 'mReleaseHostV' and method 'onReleaseHostClick'");
    target.mReleaseHostV = releaseHost;
    releaseHostView = releaseHost;
    releaseHost.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReleaseHostClick();
      }
    });
    // Bound with a type check only, because this view has no click handler.
    target.mUmengInfo = Utils.findRequiredViewAsType(source, R.id.test_umeng_info, "field 'mUmengInfo'", TextView.class);
    View copyButton = Utils.findRequiredView(source, R.id.test_umeng_button, "field 'mCopyButton' and method 'onUmentButtonClick'");
    target.mCopyButton = copyButton;
    copyButtonView = copyButton;
    copyButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUmentButtonClick();
      }
    });
    View recommendWebp = Utils.findRequiredView(source, R.id.recommend_webp, "field 'mRecommendWebp' and method 'onRecommendWebPClick'");
    // castView checks that the found view is a TextView before it is stored in the activity's
    // field.
    target.mRecommendWebp = Utils.castView(recommendWebp, R.id.recommend_webp, "field 'mRecommendWebp'", TextView.class);
    recommendWebpView = recommendWebp;
    recommendWebp.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecommendWebPClick();
      }
    });
  }

  @Override
  public void unbind() {
    TestHostActivity target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTestHostV = null;
    target.mReleaseHostV = null;
    target.mUmengInfo = null;
    target.mCopyButton = null;
    target.mRecommendWebp = null;

    testHostView.setOnClickListener(null);
    testHostView = null;
    releaseHostView.setOnClickListener(null);
    releaseHostView = null;
    copyButtonView.setOnClickListener(null);
    copyButtonView = null;
    recommendWebpView.setOnClickListener(null);
    recommendWebpView = null;
  }
}
