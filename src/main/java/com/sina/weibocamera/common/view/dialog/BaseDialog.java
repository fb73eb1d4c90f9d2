package com.sina.weibocamera.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.utils.DensityUtils;

/**
 * Sheet that rises from the bottom of the screen, full width. Subclasses build the content in
 * createContentView, which runs inside this constructor; mHeight (dp) fixes the height, 0 wraps
 * the content.
 */
public abstract class BaseDialog extends Dialog {

    protected int mHeight;

    public BaseDialog(Context context) {
        super(context, R.style.CommonBottomDialog);
        setContentView(createContentView(getContext()));
    }

    protected abstract View createContentView(Context context);

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            int height = mHeight > 0 ? DensityUtils.dp2px(getContext(), mHeight) : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        super.show();
    }
}
