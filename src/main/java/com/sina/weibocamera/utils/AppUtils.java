package com.sina.weibocamera.utils;

import android.app.Activity;
import android.content.Context;

import com.sina.weibocamera.common.base.BaseApplication;

public class AppUtils {

    public static int getDisplayLength(String string) {
        int length = 0;
        if (string.length() > 0) {
            char[] chars = string.toCharArray();
            for (Character character : chars) {
                if (character >= 0 && character <= 127) {
                    length += 1;// 英文字符
                } else {
                    length += 2;// 其它字符
                }
            }
        }
        return length;
    }

    /**
     * True while an activity of the app is started. The top task cannot tell: since Android 5
     * getRunningTasks lists only the app's own tasks, in the background too.
     */
    public static boolean isAppForeground(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        return app instanceof BaseApplication && !((BaseApplication) app).isInBackground();
    }

    /**
     * Whether the app of this activity is still in front, e.g. when one of its activities stops.
     */
    public static boolean isForeground(Activity activity) {
        return isAppForeground(activity);
    }

    private static long lastDebounceTime;

    public static boolean isFastDoubleClick() {
        long clickTime = System.currentTimeMillis();
        boolean latest;
        if (clickTime - lastDebounceTime < 1000) {
            lastDebounceTime = clickTime;
            latest = true;
        } else {
            lastDebounceTime = clickTime;
            latest = false;
        }
        return latest;
    }
}
