/*
 * Converts dp to pixels by multiplying by the display density and rounding, e.g. 16dp at density
 * 2.75 gives 44 pixels.
 */
package com.sina.weibocamera.common.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixel conversion, rounded to the nearest pixel.
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        // Uses the system resources' density, so it can be called without a context.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }
}
