package com.sina.weibocamera.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates layouts with the context's LayoutInflater.
 */
public class LayoutInflateUtils {

    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Inflates into root and attaches the result to it.
     */
    public static View inflate(Context context, int layoutId, ViewGroup root) {
        return LayoutInflater.from(context).inflate(layoutId, root);
    }

    public static View inflate(Context context, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
    }
}
