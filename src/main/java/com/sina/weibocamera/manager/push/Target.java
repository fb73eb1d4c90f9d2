/*
 * Detects the device ROM on the first call and caches it. EMUI is checked first, then MIUI, and
 * NONE is used otherwise.
 */
package com.sina.weibocamera.manager.push;

import com.sina.weibocamera.common.utils.AppFlags;

/**
 * Device ROM, detected once and cached.
 */
public enum Target {
    MIUI, EMUI, NONE;

    private static Target mTarget = null;

    public static Target rom() {
        if (mTarget != null) {
            return mTarget;
        }

        // If both checks were true, this order would make EMUI win.
        if (AppFlags.isEmui()) {
            mTarget = EMUI;
            return mTarget;
        }

        if (AppFlags.isMiui()) {
            mTarget = MIUI;
            return mTarget;
        }

        mTarget = NONE;
        return mTarget;
    }
}
