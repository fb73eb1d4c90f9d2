/*
 * Gives each screen the same layout scaffolding, sign-in result handling and lifecycle
 * bookkeeping. Every setContentView wraps the page in a FrameLayout and hands it to setUpContent,
 * which reads the override hooks once to add the ErrorView and title bar and to enable the swipe
 * gesture. onResume and onPause track visibility and statistics. onActivityResult passes results
 * first to the login helper and then to each LifecycleListener. onDestroy marks the activity
 * destroyed, closes the progress dialog and tells every listener.
 */
package com.sina.weibocamera.common.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.WeiboLoginHelper;
import com.sina.weibocamera.common.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Activity base. setContentView wraps the layout: an optional title bar (above the content, or
 * over it when isTitleBarOverlay), an optional ErrorView over the content, and a swipe-to-close
 * layout around all. It also counts page statistics, forwards activity results to the login
 * helper and to lifecycle listeners, and shows a progress dialog.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Outermost view of the page; it is null until setContentView runs.
     */
    protected SwipeBackLayout mSwipeLayout;
    /**
     * Created only when hasErrorView returns true.
     */
    protected ErrorView mErrorView;
    /**
     * Null unless needLogin(true) or getLoginHelper has run; while it is set, it receives activity
     * results.
     */
    protected WeiboLoginHelper mLoginHelper;

    private View mTitleBar;
    private TextView mTitleText;
    private ProgressDialog mProgressDialog;
    private final List<LifecycleListener> mLifecycleListeners = new ArrayList<>();
    private boolean mVisible;
    private boolean mDestroyed;

    /**
     * Hook read once in setContentView; overriding it to change later has no effect on the built
     * layout.
     */
    protected boolean isSupportSwipeBack() {
        return true;
    }

    protected boolean hasTitleBar() {
        return false;
    }

    protected boolean isTitleBarOverlay() {
        return false;
    }

    protected boolean hasErrorView() {
        return false;
    }

    /**
     * Hook read at every onResume and onPause, so page start and end stay paired as long as it is
     * stable.
     */
    protected boolean pageTrackEnable() {
        return true;
    }

    /**
     * The page name for statistics; pages without one are not counted.
     */
    public String getPageId() {
        return null;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Both setContentView paths wrap the page in a FrameLayout so the error view can be
        // layered over it.
        FrameLayout content = new FrameLayout(this);
        getLayoutInflater().inflate(layoutResID, content, true);
        setUpContent(content);
    }

    @Override
    public void setContentView(View view) {
        // A view given without params fills the whole content area.
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        FrameLayout content = new FrameLayout(this);
        content.addView(view, params);
        setUpContent(content);
    }

    private void setUpContent(FrameLayout content) {
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        if (hasErrorView()) {
            mErrorView = new ErrorView(this);
            // The ErrorView controls the page's first child, which is the inflated layout root or
            // the view that was passed in.
            mErrorView.setContentView(content.getChildAt(0));
            // Only as big as its message, so a page part shown beside it stays tappable.
            content.addView(mErrorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Whatever ends up here is the single child of the swipe layout.
        View root = content;
        if (hasTitleBar()) {
            mTitleBar = getLayoutInflater().inflate(R.layout.vw_title_bar, null);
            mTitleText = (TextView) mTitleBar.findViewById(R.id.title_bar_title);
            mTitleText.setText(getTitle());
            // The back arrow behaves like the system back key.
            mTitleBar.findViewById(R.id.title_bar_back).setOnClickListener(v -> onBackPressed());
            int height = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            if (isTitleBarOverlay()) {
                FrameLayout frame = new FrameLayout(this);
                // The title bar is added after the content, so it lies on top while the content
                // fills the whole area beneath it.
                frame.addView(content, match, match);
                frame.addView(mTitleBar, match, height);
                root = frame;
            } else {
                LinearLayout column = new LinearLayout(this);
                column.setOrientation(LinearLayout.VERTICAL);
                column.addView(mTitleBar, match, height);
                // A height of 0 with weight 1 gives the content all the height left below the bar.
                column.addView(content, new LinearLayout.LayoutParams(match, 0, 1));
                root = column;
            }
        }
        mSwipeLayout = new SwipeBackLayout(this);
        mSwipeLayout.addView(root, match, match);
        mSwipeLayout.setEnableGesture(isSupportSwipeBack());
        super.setContentView(mSwipeLayout);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the bar's text in step with setTitle calls.
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    /**
     * Title with an icon before it.
     */
    public void setTitle(String title, int iconRes) {
        setTitle(title);
        if (mTitleText != null) {
            // The icon goes to the left of the text; an iconRes of 0 removes it.
            mTitleText.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
    }

    /**
     * Fades the title bar's background and title; the back button stays.
     */
    public void setTitleBarAlpha(float alpha) {
        if (mTitleBar == null) {
            return;
        }
        Drawable background = mTitleBar.getBackground();
        if (background != null) {
            // Mutating first keeps the alpha change from reaching other users of the same drawable
            // state. Alpha is clamped and scaled, so 0.5 gives 127.
            background.mutate().setAlpha((int) (Math.max(0f, Math.min(1f, alpha)) * 255));
        }
        mTitleText.setAlpha(alpha);
    }

    public int getTitleBarHeight() {
        // Uses the laid-out height when the bar has one, otherwise the dimension resource.
        if (mTitleBar != null && mTitleBar.getHeight() > 0) {
            return mTitleBar.getHeight();
        }
        return getResources().getDimensionPixelSize(R.dimen.title_bar_height);
    }

    /**
     * False confines the swipe-to-close gesture to the left edge (for pages that scroll
     * sideways); true lets it start anywhere.
     */
    public void setFullscreenSwipeBackEnable(boolean enable) {
        if (mSwipeLayout != null) {
            mSwipeLayout.setFullScreenEnable(enable);
        }
    }

    /**
     * A page that may sign in keeps a login helper, which gets this activity's results.
     */
    public void needLogin(boolean need) {
        // Passing false drops the helper, so results stop reaching it.
        mLoginHelper = need ? getLoginHelper() : null;
    }

    public WeiboLoginHelper getLoginHelper() {
        if (mLoginHelper == null) {
            mLoginHelper = new WeiboLoginHelper(this);
        }
        return mLoginHelper;
    }

    public void addLifecycleListener(LifecycleListener listener) {
        // A listener added twice is held once; mOwner points back at this activity.
        if (!mLifecycleListeners.contains(listener)) {
            mLifecycleListeners.add(listener);
            listener.mOwner = this;
        }
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        mLifecycleListeners.remove(listener);
        // mOwner is cleared even when the listener was not in the list.
        listener.mOwner = null;
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    public void showProgressDialog(String message) {
        // Nothing is shown once onDestroy has started, since the activity's window is going away.
        if (mDestroyed) {
            return;
        }
        if (mProgressDialog == null) {
            // One non-cancellable dialog is reused, with only its message changing between calls.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isVisible() {
        return mVisible;
    }

    public boolean isDestroy() {
        return mDestroyed;
    }

    @Override
    protected void onResume() {
        // The flag and statistics follow super.onResume, and onPause undoes them before calling
        // super.onPause.
        super.onResume();
        mVisible = true;
        StatisticsManager.onResume(this);
        if (pageTrackEnable()) {
            StatisticsManager.onPageStart(getPageId());
        }
    }

    @Override
    protected void onPause() {
        if (pageTrackEnable()) {
            StatisticsManager.onPageEnd(getPageId());
        }
        StatisticsManager.onPause(this);
        mVisible = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mLoginHelper != null) {
            mLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
        // A copy, since listeners remove themselves while handling the result.
        for (LifecycleListener listener : new ArrayList<>(mLifecycleListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        dismissProgressDialog();
        // Iterates over a copy, so listeners that remove themselves in onDestroy do not disturb
        // the loop.
        for (LifecycleListener listener : new ArrayList<>(mLifecycleListeners)) {
            listener.onDestroy();
        }
        // Listeners are dropped so none is called again after destruction.
        mLifecycleListeners.clear();
        super.onDestroy();
    }
}
