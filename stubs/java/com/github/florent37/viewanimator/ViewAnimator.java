// Stand-in for ViewAnimator (library not served): a running animation built by AnimationBuilder on
// ObjectAnimator; it can be cancelled.
package com.github.florent37.viewanimator;

import android.animation.AnimatorSet;
import android.view.View;

public class ViewAnimator {
  private final AnimatorSet animatorSet;

  ViewAnimator(AnimatorSet animatorSet) {
    this.animatorSet = animatorSet;
  }

  public static AnimationBuilder animate(View... views) {
    return new AnimationBuilder(views);
  }

  public void cancel() {
    animatorSet.cancel();
  }
}
