package com.sina.weibocamera.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibocamera.common.R;

/**
 * Stands in for a page's content while it has nothing to show. States: 0 hidden, 1 network error,
 * 2 loading, 3 empty (with the message from setMessage). Callers hang the retry on its click.
 * With a content view set, any state but 0 hides that view unless setContentVisible shows it.
 */
public class ErrorView extends FrameLayout {

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_NETWORK_ERROR = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_EMPTY = 3;

    private View mContentView;
    private final ImageView mIcon;
    private final View mLoading;
    private final TextView mText;
    private int mState;
    private int mMessage = R.string.error_view_empty;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vw_error_view, this, true);
        mIcon = (ImageView) findViewById(R.id.error_icon);
        mLoading = findViewById(R.id.error_loading);
        mText = (TextView) findViewById(R.id.error_text);
        setState(STATE_HIDDEN);
    }

    public ErrorView setState(int state) {
        mState = state;
        setVisibility(state == STATE_HIDDEN ? GONE : VISIBLE);
        setContentVisible(state == STATE_HIDDEN ? VISIBLE : INVISIBLE);
        mLoading.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mIcon.setVisibility(state == STATE_NETWORK_ERROR || state == STATE_EMPTY ? VISIBLE : GONE);
        if (state == STATE_NETWORK_ERROR) {
            mIcon.setImageResource(R.drawable.error_view_network);
            mText.setText(R.string.error_view_network);
        } else if (state == STATE_LOADING) {
            mText.setText(R.string.error_view_loading);
        } else if (state == STATE_EMPTY) {
            mIcon.setImageResource(R.drawable.error_view_empty);
            mText.setText(mMessage);
        }
        return this;
    }

    /**
     * The text of the empty state; shown at once when that state is on.
     */
    public ErrorView setMessage(int resId) {
        mMessage = resId;
        if (mState == STATE_EMPTY) {
            mText.setText(resId);
        }
        return this;
    }

    /**
     * The page content this view stands in for.
     */
    public void setContentView(View contentView) {
        mContentView = contentView;
    }

    /**
     * Shows or hides the page content, for instance to keep a list header in sight next to the
     * empty state.
     */
    public void setContentVisible(int visibility) {
        if (mContentView != null) {
            mContentView.setVisibility(visibility);
        }
    }
}
