package com.sina.weibocamera.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;

import java.util.Collection;
import java.util.UUID;

/**
 * Small helpers shared by many screens.
 */
public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * The activity a view's context belongs to, or null.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The host whose loading view a request shows: the context's activity.
     */
    public static Activity getLoadingView(Context context) {
        return getActivity(context);
    }

    public static boolean isWeiboInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Lets the gallery see a new media file.
     */
    public static void notifyMediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * The end of a cut audio file's name, e.g. "_1700000000000.m4a".
     */
    public static String timestampSuffix() {
        return "_" + System.currentTimeMillis() + ".m4a";
    }

    /**
     * A name no other call returns, e.g. "3f2c9a1b7d4e".
     */
    public static String uniqueName() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }
}
