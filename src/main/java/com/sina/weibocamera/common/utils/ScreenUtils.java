/*
 * Reports screen dimensions in pixels from display metrics, and looks up the status and navigation
 * bar heights from the platform's own dimension resources by name, giving 0 when the platform has
 * no such resource.
 */
package com.sina.weibocamera.common.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen size, in pixels, and system bar heights.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        // System resources give the display's metrics without a context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    public static int dp2px(float dp) {
        // Same rounding as DensityUtils.dp2px.
        return DensityUtils.dp2px(dp);
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the "android" package has no dimension of that name, which
        // becomes a height of 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
