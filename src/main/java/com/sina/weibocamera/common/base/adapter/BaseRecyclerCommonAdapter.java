package com.sina.weibocamera.common.base.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibocamera.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter built from AdapterItems, with header views, footer views and a load-more footer.
 * Positions given to the RecyclerView count the headers; getItem, getList and bindData use data
 * indexes. When load-more is enabled, its footer shows after the data, and scrolling it into view
 * calls the listener once until setLoadMoreComplete.
 */
public abstract class BaseRecyclerCommonAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AdapterAttachment<T> {

    private static final int TYPE_DATA = 0;
    private static final int TYPE_VIEW_BASE = 10000;

    private final ArrayList<T> mList = new ArrayList<>();
    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();
    // Every header and footer view ever shown, so a view keeps one view type for good.
    private final List<View> mViewTypes = new ArrayList<>();
    private View mLoadMoreView;
    private boolean mLoadMoreEnable;
    private boolean mLoading;
    private OnLoadMoreListener mOnLoadMoreListener;

    public BaseRecyclerCommonAdapter(RecyclerView recyclerView) {
        this(recyclerView, true);
    }

    public BaseRecyclerCommonAdapter(RecyclerView recyclerView, boolean loadMoreEnable) {
        mLoadMoreEnable = loadMoreEnable;
        // Inflated without the list as parent: callers may set its layout manager only later.
        mLoadMoreView = LayoutInflater.from(recyclerView.getContext())
                .inflate(R.layout.vw_load_more, null);
        mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                checkLoadMore(view);
            }
        });
    }

    public abstract AdapterItem<T> createItem(Object type);

    private boolean showLoadMore() {
        return mLoadMoreEnable && !mList.isEmpty();
    }

    private void checkLoadMore(RecyclerView view) {
        if (!showLoadMore() || mLoading || mOnLoadMoreListener == null
                || mLoadMoreView.getParent() != view || mLoadMoreView.getVisibility() != View.VISIBLE) {
            return;
        }
        mLoading = true;
        // Posted: the listener may change the list, which a scroll or layout pass must not see.
        view.post(() -> {
            if (mOnLoadMoreListener != null) {
                mOnLoadMoreListener.onLoadMore();
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * Enabling also shows a footer that setLoadMoreVisibility hid.
     */
    public void setLoadMoreEnable(boolean enable) {
        boolean shown = showLoadMore();
        mLoadMoreEnable = enable;
        if (enable) {
            mLoadMoreView.setVisibility(View.VISIBLE);
        }
        if (shown != showLoadMore()) {
            notifyDataSetChanged();
        }
    }

    public void setLoadMoreComplete() {
        mLoading = false;
    }

    public void setLoadMoreVisibility(int visibility) {
        mLoadMoreView.setVisibility(visibility);
    }

    public void addHeader(View view) {
        mHeaders.add(view);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return mHeaders.size();
    }

    public int getFirstDataPosition() {
        return mHeaders.size();
    }

    public void addFooter(View view) {
        mFooters.add(view);
        notifyDataSetChanged();
    }

    public void removeFooter(View view) {
        if (mFooters.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public boolean containsFooter(View view) {
        return mFooters.contains(view);
    }

    /**
     * True for adapter positions after the data: the footers and the load-more row.
     */
    public boolean isFooter(int position) {
        return position >= mHeaders.size() + mList.size() && position < getItemCount();
    }

    public int getDataSize() {
        return mList.size();
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    /**
     * A copy of the data, so whoever keeps it cannot change the rows behind the adapter's back.
     */
    public List<T> getList() {
        return new ArrayList<>(mList);
    }

    /**
     * Null for an index outside the data.
     */
    public T getItem(int index) {
        return index >= 0 && index < mList.size() ? mList.get(index) : null;
    }

    /**
     * Replaces the data; a null list empties it.
     */
    public void setList(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addList(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        if (mList.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mList.size() + mFooters.size() + (showLoadMore() ? 1 : 0);
    }

    private View viewAt(int position) {
        if (position < mHeaders.size()) {
            return mHeaders.get(position);
        }
        int footer = position - mHeaders.size() - mList.size();
        if (footer < 0) {
            return null;
        }
        return footer < mFooters.size() ? mFooters.get(footer) : mLoadMoreView;
    }

    @Override
    public int getItemViewType(int position) {
        View view = viewAt(position);
        if (view == null) {
            return TYPE_DATA;
        }
        int index = mViewTypes.indexOf(view);
        if (index < 0) {
            index = mViewTypes.size();
            mViewTypes.add(view);
        }
        return TYPE_VIEW_BASE + index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_VIEW_BASE) {
            return new RecyclerView.ViewHolder(mViewTypes.get(viewType - TYPE_VIEW_BASE)) {
            };
        }
        AdapterItem<T> item = createItem(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutId(), parent, false);
        item.bindViews(view);
        item.attach(this);
        return new ItemHolder<>(view, item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            int index = position - mHeaders.size();
            ((ItemHolder<T>) holder).item.bindData(mList.get(index), index);
        }
    }

    /**
     * Headers and footers take a whole row of a grid.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return viewAt(position) != null ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    private static class ItemHolder<T> extends RecyclerView.ViewHolder {
        final AdapterItem<T> item;

        ItemHolder(View view, AdapterItem<T> item) {
            super(view);
            this.item = item;
        }
    }
}
