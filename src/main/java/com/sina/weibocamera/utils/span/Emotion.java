package com.sina.weibocamera.utils.span;

/**
 * A local emotion image: the drawable shown in place of its [name] or emoji in a text.
 */
public class Emotion {
    public final int resId;

    public Emotion(int resId) {
        this.resId = resId;
    }
}
