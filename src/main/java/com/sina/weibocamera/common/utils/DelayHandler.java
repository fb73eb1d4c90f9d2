package com.sina.weibocamera.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main thread (or a given looper) with short names for delayed work.
 */
public class DelayHandler extends Handler {

    public DelayHandler() {
        super(Looper.getMainLooper());
    }

    public DelayHandler(Looper looper) {
        super(looper);
    }

    public DelayHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public void postTask(Runnable task) {
        post(task);
    }

    public void postTaskDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public void removeTask(Runnable task) {
        removeCallbacks(task);
    }

    public void remove(Runnable task) {
        removeCallbacks(task);
    }

    /**
     * Sends an empty message with this what to the callback after the delay.
     */
    public void sendDelayed(int what, long delayMillis) {
        sendEmptyMessageDelayed(what, delayMillis);
    }

    public void cancel(int what) {
        removeMessages(what);
    }
}
