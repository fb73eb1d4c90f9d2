/*
 * Lets callers treat list, scroll, recycler and web views alike when they need a fling or a check
 * that the content is at its start. flingView calls the fling method of whichever widget type the
 * view is, and isAtTop passes the view to a per-type check. Both test the types in a fixed order.
 * isAtTop throws for an unsupported type, while flingView does nothing for one.
 */
package com.sina.weibocamera.common.view.scrollable;

import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

class ScrollableHelper {

    /**
     * Only the AbsListView branch below API 21 uses dx and dy, as a pixel distance for
     * smoothScrollBy. Every other branch uses velocityY as a vertical fling speed.
     */
    static void flingView(View scrollableView, int velocityY, int dx, int dy) {
        if (scrollableView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) scrollableView;
            // AbsListView.fling exists only from API 21, so older releases get a smooth scroll of
            // the given distance instead.
            if (Build.VERSION.SDK_INT >= 21) {
                absListView.fling(velocityY);
            } else {
                absListView.smoothScrollBy(dx, dy);
            }
        } else if (scrollableView instanceof ScrollView) {
            ((ScrollView) scrollableView).fling(velocityY);
        } else if (scrollableView instanceof RecyclerView) {
            ((RecyclerView) scrollableView).fling(0, velocityY);
        } else if (scrollableView instanceof WebView) {
            ((WebView) scrollableView).flingScroll(0, velocityY);
        }
    }

    /**
     * A null view returns false rather than throwing. AdapterView is tested rather than
     * AbsListView, so any AdapterView subclass takes the first branch.
     */
    static boolean isAtTop(View scrollableView) {
        boolean result = false;
        if (scrollableView == null) {
            return false;
        } else if (scrollableView instanceof AdapterView) {
            result = isAdapterViewAtTop((AdapterView) scrollableView);
        } else if (scrollableView instanceof ScrollView) {
            result = isScrollViewAtTop((ScrollView) scrollableView);
        } else if (scrollableView instanceof RecyclerView) {
            result = isRecyclerViewAtTop((RecyclerView) scrollableView);
        } else if (scrollableView instanceof WebView) {
            result = isWebViewAtTop((WebView) scrollableView);
        } else {
            // Any other view type is rejected here, so callers must pass one of the four supported
            // widget families.
            throw new IllegalStateException("ScrollableView must be a instance of" +
                    " AdapterView|ScrollView|RecyclerView|WebView");
        }
        return result;
    }

    /**
     * Only LinearLayoutManager and its subclasses, such as GridLayoutManager, are recognised. Any
     * other layout manager, or none, gives false.
     */
    private static boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int firstItemPosition = ((LinearLayoutManager) layoutManager)
                        .findFirstVisibleItemPosition();
                // Child 0 is the first attached child. A recycler with no children counts as being
                // at the top.
                View firstView = recyclerView.getChildAt(0);
                if (firstView == null) {
                    return true;
                }
                if (firstItemPosition == 0) {
                    // The cast holds because RecyclerView.LayoutParams extends MarginLayoutParams.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)
                            firstView.getLayoutParams();
                    // The top margin is subtracted so a margined first item still counts as at the
                    // top. For example, top 10 with margin 10 gives 0, which is at the top.
                    // Scrolled up by one pixel, top 9 gives -1, which is not.
                    int topEdge = firstView.getTop() - mlp.topMargin;
                    if (topEdge >= 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isAdapterViewAtTop(AdapterView adapterView) {
        boolean result = false;
        if (adapterView != null) {
            int firstItemPosition = adapterView.getFirstVisiblePosition();
            View firstView = adapterView.getChildAt(0);
            // An empty adapter view counts as at the top. Otherwise the first position must be 0
            // and that child's top must be exactly 0.
            if (firstView == null || firstItemPosition == 0 && firstView.getTop() == 0) {
                result = true;
            }
        }
        return result;
    }

    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        // The check is <= 0 rather than == 0, so a negative overscroll offset also counts as at
        // the top.
        return scrollView != null && scrollView.getScrollY() <= 0;
    }

    private static boolean isWebViewAtTop(WebView webView) {
        return webView != null && webView.getScrollY() <= 0;
    }

}
