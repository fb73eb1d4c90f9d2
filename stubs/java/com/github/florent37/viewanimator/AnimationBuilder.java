// Stand-in for ViewAnimator's AnimationBuilder (library not served): collects property keyframes
// for a set of views and plays them together as ObjectAnimators.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
  private final View[] views;
  private final List<ObjectAnimator> animators = new ArrayList<>();
  /**
   * Animations last 300 ms by default in this stub, unlike ViewAnimator, whose default duration is
   * 3000 ms.
   */
  private long duration = 300;
  private long startDelay;
  private Interpolator interpolator;
  private int repeatCount;
  private int repeatMode = ObjectAnimator.RESTART;
  private AnimationListener.Start startListener;
  private AnimationListener.Stop stopListener;

  AnimationBuilder(View[] views) {
    this.views = views;
  }

  private AnimationBuilder property(String name, float... values) {
    for (View view : views) {
      animators.add(ObjectAnimator.ofFloat(view, name, values));
    }
    return this;
  }

  public AnimationBuilder alpha(float... values) {
    return property("alpha", values);
  }

  public AnimationBuilder scaleX(float... values) {
    return property("scaleX", values);
  }

  public AnimationBuilder scaleY(float... values) {
    return property("scaleY", values);
  }

  public AnimationBuilder translationY(float... values) {
    return property("translationY", values);
  }

  public AnimationBuilder rotation(float... values) {
    return property("rotation", values);
  }

  public AnimationBuilder duration(long duration) {
    this.duration = duration;
    return this;
  }

  public AnimationBuilder startDelay(long startDelay) {
    this.startDelay = startDelay;
    return this;
  }

  public AnimationBuilder interpolator(Interpolator interpolator) {
    this.interpolator = interpolator;
    return this;
  }

  public AnimationBuilder decelerate() {
    return interpolator(new DecelerateInterpolator());
  }

  /** -1 repeats forever. */
  public AnimationBuilder repeatCount(int repeatCount) {
    this.repeatCount = repeatCount;
    return this;
  }

  /** ObjectAnimator.RESTART (1) or REVERSE (2). */
  public AnimationBuilder repeatMode(int repeatMode) {
    this.repeatMode = repeatMode;
    return this;
  }

  public AnimationBuilder onStart(AnimationListener.Start listener) {
    startListener = listener;
    return this;
  }

  public AnimationBuilder onStop(AnimationListener.Stop listener) {
    stopListener = listener;
    return this;
  }

  public ViewAnimator start() {
    for (ObjectAnimator animator : animators) {
      animator.setRepeatCount(repeatCount);
      animator.setRepeatMode(repeatMode);
    }
    AnimatorSet set = new AnimatorSet();
    set.playTogether(new ArrayList<Animator>(animators));
    set.setDuration(duration);
    set.setStartDelay(startDelay);
    if (interpolator != null) {
      set.setInterpolator(interpolator);
    }
    set.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        if (startListener != null) {
          startListener.onStart();
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (stopListener != null) {
          stopListener.onStop();
        }
      }
    });
    set.start();
    return new ViewAnimator(set);
  }
}
