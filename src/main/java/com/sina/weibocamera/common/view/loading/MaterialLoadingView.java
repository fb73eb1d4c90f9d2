/*
 * Sets up a platform ProgressBar as an indeterminate spinner tinted with the app's highlight
 * colour, so layouts need no style of their own.
 */
package com.sina.weibocamera.common.view.loading;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sina.weibocamera.common.R;

/**
 * The round, endlessly turning loading indicator, in the app's highlight colour.
 */
public class MaterialLoadingView extends ProgressBar {

    public MaterialLoadingView(Context context) {
        this(context, null);
    }

    public MaterialLoadingView(Context context, AttributeSet attrs) {
        // Passing progressBarStyle as the default style attribute keeps the round spinner even
        // when the view is inflated with attributes.
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
        setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.common_highlight)));
    }
}
