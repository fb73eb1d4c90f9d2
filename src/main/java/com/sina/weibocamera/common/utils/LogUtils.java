/*
 * Forwards messages to android.util.Log at debug, info, warn and error levels. The long names such
 * as debug and error call the one-letter ones, so both produce the same output.
 */
package com.sina.weibocamera.common.utils;

import android.util.Log;

/**
 * Logging through android.util.Log, under short and long method names.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        // The throwable's toString becomes the message and Log.e appends its stack trace.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        e(tag, t);
    }
}
