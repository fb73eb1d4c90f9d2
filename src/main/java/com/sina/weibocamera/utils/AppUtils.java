package com.sina.weibocamera.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;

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

    public static boolean isBalloonfishForeground(Context context) {
        String topActivityClassName = getTopActivityClassName(context);
        return topActivityClassName != null && topActivityClassName.startsWith
                ("com.weibo.balloonfish");
    }

    private static String getTopActivityClassName(Context context) {
        String clazzName = null;
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context
                    .ACTIVITY_SERVICE);
            RunningTaskInfo info;
            try {
                info = am.getRunningTasks(1).get(0);
                ComponentName topActivity = info.topActivity;
                clazzName = topActivity.getClassName();
            } catch (Exception e) {
                clazzName = null;
            }
        }
        return clazzName;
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
