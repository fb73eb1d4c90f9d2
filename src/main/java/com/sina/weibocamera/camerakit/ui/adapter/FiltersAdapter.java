/*
 * Lists the filters from FilterManager, each with an icon, a name and an optional new, hot or
 * recommended badge, and marks one as selected. A click stores the filter and reports it to the
 * listener. The selection shown comes from the FastProcessor's current filter when a processor is
 * set, otherwise from the last clicked filter. In both cases it falls back to the original filter.
 */
package com.sina.weibocamera.camerakit.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FilterResourceManager;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilter;
import com.sina.weibocamera.camerakit.process.FastProcessor;

import java.util.List;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.FilterViewHolder> {

    private float mFilterItemWidth;

    /**
     * Fetched once when the adapter is built, so the items shown follow that list.
     */
    private List<FilterExt> mFilters = FilterManager.getInstance().getFilters();
    private FilterExt mSelectedFilter;

    private FastProcessor mFastProcess;

    private OnItemClickListener mOnItemClickListener;

    public FiltersAdapter(Context context, OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setFastProcess(FastProcessor fastProcess) {
        mFastProcess = fastProcess;
    }

    /**
     * Width in pixels given to every item, rounded when applied, so 120.6 becomes 121. If this is
     * never called, the width stays 0.
     */
    public void setFilterItemWidth(float width) {
        mFilterItemWidth = width;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vw_filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        FilterExt filter = mFilters.get(position);
        JsonFilter jsonFilter = FilterResourceManager.getInstance().getJsonFilter(filter.getId());
        if (jsonFilter != null) {
            // The new badge shows only when the tag type is new and isNewFilter returns false for
            // this filter. Image resource 0 clears the badge, which reused holders need.
            if (JsonFilter.TAG_TYPE_NEW.equals(jsonFilter.tag_type) && !FilterManager.getInstance().isNewFilter(filter)) {
                holder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_new);
            } else if (JsonFilter.TAG_TYPE_HOT.equals(jsonFilter.tag_type)) {
                holder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_hot);
            } else if (JsonFilter.TAG_TYPE_RECOMMEND.equals(jsonFilter.tag_type)) {
                holder.mFilterNewView.setImageResource(R.drawable.edit_filter_icon_recommed);
            } else {
                holder.mFilterNewView.setImageResource(0);
            }
        } else {
            holder.mFilterNewView.setImageResource(0);
        }
        // The third listener argument is always null here. The click stores the filter, but this
        // adapter does not rebind any items at that point.
        holder.mFilterLayout.setOnClickListener(v -> {
            mSelectedFilter = filter;
            mOnItemClickListener.onItemClick(holder, position, null);
        });
        holder.mFilterLayout.setLayoutParams(new RecyclerView.LayoutParams(Math.round(mFilterItemWidth), ViewGroup.LayoutParams.WRAP_CONTENT));
        com.ezandroid.library.image.ImageLoader2.load(filter.getIcon())
                .radius(16)
                .placeholder(R.drawable.defaultpics_filter_200)
                .into(holder.mFilterIconView);
        holder.mFilterNameView.setText(filter.getName());

        boolean selected;
        // Filters are compared by id, not by object. With no current filter, the OriginalFilter
        // item is selected.
        if (mFastProcess != null) {
            FilterExt sourceFilter = mFastProcess.getCurrentFilter();
            if (sourceFilter != null) {
                selected = filter.getId() == sourceFilter.getId();
            } else {
                selected = filter instanceof FilterResourceManager.OriginalFilter;
            }
        } else {
            if (mSelectedFilter != null) {
                selected = mSelectedFilter.getId() == filter.getId();
            } else {
                selected = filter instanceof FilterResourceManager.OriginalFilter;
            }
        }

        // Both the layout's selected state and the mask are set in each branch because holders are
        // reused.
        if (selected) {
            holder.mFilterLayout.setSelected(true);
            holder.mFilterMaskView.setVisibility(View.VISIBLE);
        } else {
            holder.mFilterLayout.setSelected(false);
            holder.mFilterMaskView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mFilters.size();
    }

    /**
     * Looks up its views once by id, so binding needs no repeated searches.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mFilterLayout;
        public ImageView mFilterIconView;
        public TextView mFilterNameView;
        public ImageView mFilterMaskView;
        public ImageView mFilterNewView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            mFilterLayout = (RelativeLayout) itemView.findViewById(R.id.filter_item_layout);
            mFilterIconView = (ImageView) itemView.findViewById(R.id.filter_icon);
            mFilterNameView = (TextView) itemView.findViewById(R.id.filter_name);
            mFilterMaskView = (ImageView) itemView.findViewById(R.id.filter_mask);
            mFilterNewView = (ImageView) itemView.findViewById(R.id.filter_new);
        }
    }
}
