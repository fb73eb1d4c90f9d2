package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that counts text the way a post counts it (a character below 128 is half, any
 * other a whole one) and refuses input past its limit.
 */
public class LimitEditText extends EditText {
    private static final float MAX_LENGTH = 140;

    public LimitEditText(Context context) {
        this(context, null);
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                if (calculateLength(result) <= MAX_LENGTH) {
                    return null;
                }
                // keep as much of the new text as still fits
                StringBuilder kept = new StringBuilder();
                String head = dest.subSequence(0, dstart).toString();
                String tail = dest.subSequence(dend, dest.length()).toString();
                for (int i = start; i < end; i++) {
                    if (calculateLength(head + kept + source.charAt(i) + tail) > MAX_LENGTH) {
                        break;
                    }
                    kept.append(source.charAt(i));
                }
                return kept.toString();
            }
        }});
    }

    public float getRemaining() {
        return remaining(getText().toString());
    }

    /** What the limit leaves after the text. */
    public static float remaining(String text) {
        return MAX_LENGTH - calculateLength(text);
    }

    /**
     * "ab" counts 1, "中文" counts 2 and "a中" 1.5.
     */
    public static float calculateLength(String text) {
        float length = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                length += text.charAt(i) < 128 ? 0.5f : 1f;
            }
        }
        return length;
    }
}
