/*
 * Inflates a layout by forwarding to LayoutInflateUtils; attachToRoot decides whether the new view
 * is added to root or root only supplies its layout parameters.
 */
package com.sina.weibocamera.common.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtils {

    public static View inflate(Context context, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflateUtils.inflate(context, layoutId, root, attachToRoot);
    }
}
