package com.sina.weibocamera.common.utils;

import android.content.Context;

/**
 * Time display helpers.
 */
public class TimeUtils {

    /**
     * The relative time of DateFormatUtils.format.
     */
    public static String formatTime(Context context, String time) {
        return DateFormatUtils.format(context, time);
    }
}
