package com.sina.weibocamera.common.base;

public class LifecycleUtils {

    /**
     * Unregisters the listener from the activity it was added to, so nothing holds it any longer.
     */
    public static void onDestroy(LifecycleListener listener) {
        if (listener != null && listener.mOwner != null) {
            listener.mOwner.removeLifecycleListener(listener);
        }
    }
}
