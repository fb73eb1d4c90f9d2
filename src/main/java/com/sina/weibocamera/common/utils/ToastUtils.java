/*
 * Keeps the last toast in a static field and routes every show and cancel onto the main thread,
 * where the previous toast is cancelled before a new one is built. Text-only toasts use the
 * standard layout, while an icon id other than 0 builds a centred TextView with the icon as its
 * top drawable. The showToast, showText and showWithIcon methods are other names for show.
 */
package com.sina.weibocamera.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibocamera.common.base.BaseApplication;

/**
 * One toast at a time for the whole app: a new one replaces the one showing. Safe to call from
 * any thread.
 */
public class ToastUtils {
    /**
     * Bound to the main looper; used to post work that arrives on other threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside actions run by onMain, so only on the main thread.
     */
    private static Toast toast;

    public static void show(int textId) {
        // The text is looked up on the calling thread, before the hop to the main thread.
        show(BaseApplication.instance.getString(textId));
    }

    public static void show(String text) {
        showIn(text, 0);
    }

    /**
     * Shows the text with an icon above it.
     */
    public static void show(int textId, int iconId) {
        showIn(BaseApplication.instance.getString(textId), iconId);
    }

    public static void showWithIcon(int textId, int iconId) {
        show(textId, iconId);
    }

    public static void showToast(int textId, int iconId) {
        show(textId, iconId);
    }

    public static void showToast(int textId) {
        show(textId);
    }

    public static void showToast(String text) {
        show(text);
    }

    public static void showText(String text) {
        show(text);
    }

    public static void cancel() {
        onMain(() -> {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        });
    }

    private static void showIn(String text, int iconId) {
        onMain(() -> showOnMain(text, iconId));
    }

    private static void onMain(Runnable action) {
        // Runs at once when already on the main thread; otherwise posts, so the toast appears once
        // the main thread reaches the action.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }

    private static void showOnMain(String text, int iconId) {
        Context context = BaseApplication.instance;
        if (toast != null) {
            // Cancelling the showing toast stops a quick series of messages from queuing up and
            // playing one after another.
            toast.cancel();
        }
        // An icon id of 0 means text only.
        if (iconId == 0) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            TextView view = new TextView(context);
            // 16dp padding, with half of it between icon and text, e.g. 44 and 22 pixels at
            // density 2.75.
            int padding = DensityUtils.dp2px(16);
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER);
            // White text on black with alpha 0xcc, about 80% opaque.
            view.setTextColor(0xffffffff);
            view.setBackgroundColor(0xcc000000);
            view.setCompoundDrawablePadding(padding / 2);
            view.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
            view.setText(text);
            toast = new Toast(context);
            toast.setView(view);
            // Centred on the screen, unlike the text-only toast, which keeps the default position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
