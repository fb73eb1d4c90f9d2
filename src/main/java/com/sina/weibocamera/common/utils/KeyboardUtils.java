/*
 * Shows and hides the soft keyboard through the InputMethodManager of a view's context. Hiding
 * needs a window token, so the activity form falls back to the decor view when nothing has focus.
 */
package com.sina.weibocamera.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    public static void showKeyboard(View view) {
        // The view takes focus first so the input method shows for it; SHOW_IMPLICIT marks the
        // request as not made directly by the user, which the system may ignore.
        view.requestFocus();
        imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        // Uses the view's window token, so the view must be attached to a window for this to hide
        // anything.
        imm(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard of whichever view of the activity has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // The decor view belongs to the same window, so its token hides the keyboard just as
            // well.
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view);
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
