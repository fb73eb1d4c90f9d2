/*
 * Event pairing an integer state code with an optional Bundle for picture editing; the two fields
 * are set only through the constructors.
 */
package com.sina.weibocamera.camerakit.model.event;

import android.os.Bundle;

public class EditPicEvent {
    private Bundle mBundle;

    public static final int STATE_FROM_UPLOAD = 1;

    public static final int STATE_NOT_FROM_UPLOAD = 2;

    public static final int STATE_CLOSE = 3;

    public static final int STATE_DELETE = 4;

    public static final int STATE_ADD = 5;

    /**
     * Holds one of the STATE_ constants, but stays 0, which matches none of them, when the
     * no-argument or Bundle-only constructor is used.
     */
    private int mCurrentState;

    public EditPicEvent() {

    }

    public EditPicEvent(int state, Bundle bundle) {
        mCurrentState = state;
        mBundle = bundle;
    }

    public int getState() {
        return mCurrentState;
    }

    /**
     * Leaves the state at 0, so getState cannot tell this event apart from one built with no
     * arguments.
     */
    public EditPicEvent(Bundle bundle) {
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
