package com.sina.weibocamera.utils.span;

import android.view.View;

/**
 * Told when a CommonClickSpan in a parsed text is tapped.
 */
public interface CommonClickListener {
    void onSpanClick(View widget);
}
