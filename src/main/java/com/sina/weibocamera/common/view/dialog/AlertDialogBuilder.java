/*
 * Wraps the platform AlertDialog.Builder. The title, cancelable setting and buttons pass straight
 * through to it, while the message and a custom view are held back until create() picks which one
 * becomes the dialog's view. Instances come only from with().
 */
package com.sina.weibocamera.common.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.sina.weibocamera.common.R;

/**
 * Chained builder of the app's alert dialog: title, a message with its own gravity (or a custom
 * view), and up to two buttons. A button closes the dialog after its listener.
 */
public class AlertDialogBuilder {

    private final Context mContext;
    private final AlertDialog.Builder mBuilder;
    private CharSequence mMessage;
    /**
     * A Gravity value; it stays 0 until setMessage sets it.
     */
    private int mMessageGravity;
    private View mView;

    private AlertDialogBuilder(Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(context);
    }

    public static AlertDialogBuilder with(Context context) {
        return new AlertDialogBuilder(context);
    }

    public AlertDialogBuilder setTitle(int resId) {
        mBuilder.setTitle(resId);
        return this;
    }

    public AlertDialogBuilder setMessage(int resId, int gravity) {
        return setMessage(mContext.getText(resId), gravity);
    }

    public AlertDialogBuilder setMessage(CharSequence message, int gravity) {
        mMessage = message;
        mMessageGravity = gravity;
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        mView = view;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int resId) {
        // A button with no listener only closes the dialog.
        return setNegativeButton(resId, null);
    }

    public AlertDialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(resId, listener);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(resId, listener);
        return this;
    }

    public Dialog create() {
        // A custom view set through setView takes precedence, and the message is then not shown.
        View view = mView;
        if (view == null && mMessage != null) {
            // The message goes into the app's own TextView layout, which is how its gravity gets
            // applied.
            TextView message = (TextView) View.inflate(mContext, R.layout.vw_alert_message, null);
            message.setText(mMessage);
            message.setGravity(mMessageGravity);
            view = message;
        }
        // With neither a view nor a message, the dialog shows only its title and buttons.
        if (view != null) {
            mBuilder.setView(view);
        }
        return mBuilder.create();
    }
}
