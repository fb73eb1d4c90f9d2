/*
 * Builds the fragment's view in two steps. onCreateView keeps the subclass view in mContentView
 * and, if needed, wraps it with an ErrorView in a new FrameLayout; onViewCreated then hands
 * initView that content view. mViewIsCreated is true only from the end of onViewCreated to the
 * start of onDestroyView, which also releases any Unbinder a subclass stored.
 */
package com.sina.weibocamera.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.view.ErrorView;

import butterknife.Unbinder;

/**
 * Fragment base: subclasses build their view in createView and set it up in initView. With
 * hasErrorView an ErrorView lies over that view. The owner calls onPageStart/onPageEnd, which
 * count the page mPageId.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseActivity mActivity;
    protected Context mContext;
    protected String mPageId;
    protected View mContentView;
    protected ErrorView mErrorView;
    protected Unbinder mUnbinder;
    protected boolean mViewIsCreated;

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initView(View view);

    protected boolean hasErrorView() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Null when the host is not a BaseActivity, so subclasses must check it before use.
        mActivity = context instanceof BaseActivity ? (BaseActivity) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = createView(inflater, container, savedInstanceState);
        if (!hasErrorView()) {
            return mContentView;
        }
        // Relies on mContext from onAttach, which runs before onCreateView.
        FrameLayout root = new FrameLayout(mContext);
        root.addView(mContentView);
        mErrorView = new ErrorView(mContext);
        mErrorView.setContentView(mContentView);
        root.addView(mErrorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes mContentView rather than view, so with an error view subclasses get their own
        // layout, not the FrameLayout wrapper.
        initView(mContentView);
        mViewIsCreated = true;
    }

    @Override
    public void onDestroyView() {
        mViewIsCreated = false;
        if (mUnbinder != null) {
            mUnbinder.unbind();
            // Cleared after unbinding so a later onDestroyView without a new binding does not
            // unbind twice.
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    public void onPageStart() {
        // The base never assigns mPageId; subclasses set it before the page is counted.
        StatisticsManager.onPageStart(mPageId);
    }

    public void onPageEnd() {
        StatisticsManager.onPageEnd(mPageId);
    }

    /**
     * True when the fragment used the back press.
     */
    public boolean onBackPressed() {
        return false;
    }
}
