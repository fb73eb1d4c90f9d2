/*
 * Builds the panel in init, which must run before setVisible; handleTouch and isShowing also
 * tolerate a helper that was never initialised. Tap, swipe and the starting choice all go through
 * selectFilter. Every filter choice or seek bar move ends in applyFilters, which rebuilds the list
 * the processor renders. mLevels and mFilterIndex hold the choices that the getters hand to the
 * activity.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.process.FastProcessor;
import com.sina.weibocamera.camerakit.process.VideoProcessor;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.camerakit.ui.adapter.FiltersAdapter;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.weibo.image.core.extra.render.SwitchRender;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.BasicRender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit screen's beauty and filter panel. The filter is one FilterExt over a SwitchRender of
 * FilterManager's filters (a tap on the strip or a swipe on the preview switches it); the beauty
 * levels 0..5 drive the four adjust filters: skin the primary, white the secondary, eyes the
 * tertiary and face the colour adjust filter. Every change hands the whole list to the processor.
 */
public class VideoFilterBeautyHelper {
    /**
     * Top beauty level; a level becomes adjuster progress as level * 100 / MAX_LEVEL.
     */
    private static final int MAX_LEVEL = 5;

    private final VideoEditActivity mActivity;
    private final VideoProcessor mProcessor;
    private View mPanel;
    /**
     * The one filter whose render switches between FilterManager's filters; applyFilters always
     * puts it first.
     */
    private final FilterExt mFilter = new FilterExt();
    /**
     * Holds the selected FilterExt for the strip's adapter; selectFilter sets it.
     */
    private final FastProcessor mSelection = new FastProcessor();
    private RecyclerView mFilterList;
    private SwitchRender mSwitchRender;
    /**
     * This array and mLevels share one index, the seek bar's position in the list in init.
     */
    private final Filter[] mBeautyFilters = new Filter[4];
    private final int[] mLevels = new int[4];
    private int mFilterIndex;
    private GestureDetector mGestureDetector;

    public VideoFilterBeautyHelper(VideoEditActivity activity, VideoProcessor processor) {
        mActivity = activity;
        mProcessor = processor;
    }

    public void init() {
        mPanel = mActivity.findViewById(R.id.beauty_panel);
        List<FilterExt> filters = FilterManager.getInstance().getFilters();
        List<BasicRender> renders = new ArrayList<>();
        // Renders are collected in FilterManager's order, so a list index is also the SwitchRender
        // index.
        for (FilterExt filter : filters) {
            renders.add(filter.getAdjuster().getRender());
        }
        mSwitchRender = new SwitchRender(renders);
        FilterManager.withAdjuster(mFilter, mSwitchRender);
        mBeautyFilters[0] = FilterManager.getInstance().createPrimaryFilter();
        mBeautyFilters[1] = FilterManager.getInstance().createSecondaryFilter();
        mBeautyFilters[2] = FilterManager.getInstance().createTertiaryFilter();
        mBeautyFilters[3] = FilterManager.getInstance().createColorAdjustFilter();

        mFilterList = (RecyclerView) mActivity.findViewById(R.id.beauty_filter_list);
        mFilterList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        // A tap hands the adapter position straight to selectFilter, since the strip, the list and
        // the switch render share indices.
        FiltersAdapter adapter = new FiltersAdapter(mActivity, (holder, position, view) -> selectFilter(position));
        // the strip shows the filter chosen here, by tap or swipe
        adapter.setFastProcess(mSelection);
        // Each item is a fifth of the screen wide, so five filters fit across.
        adapter.setFilterItemWidth(ScreenUtils.getScreenWidth() / 5f);
        mFilterList.setAdapter(adapter);

        int[] seekBars = {R.id.beauty_skin, R.id.beauty_white, R.id.beauty_eyes, R.id.beauty_face};
        for (int i = 0; i < seekBars.length; i++) {
            final int index = i;
            ((SeekBar) mActivity.findViewById(seekBars[i])).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mLevels[index] = progress;
                    // Integer maths: level 1 gives 20, level 3 gives 60, level 5 gives 100.
                    mBeautyFilters[index].getAdjuster().setInitProgress(progress * 100 / MAX_LEVEL);
                    // A level of 0 drops that filter from the rebuilt list.
                    applyFilters();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        mGestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings more horizontal than vertical count; a leftward one (negative
                // velocityX) goes to the next filter, a rightward one to the previous.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    int next = mFilterIndex + (velocityX < 0 ? 1 : -1);
                    // No wrap-around: past either end the fling is ignored and no toast appears.
                    if (next >= 0 && next < FilterManager.getInstance().getFilters().size()) {
                        selectFilter(next);
                        ToastUtils.show(FilterManager.getInstance().getFilters().get(next).getName());
                    }
                }
                return true;
            }
        });

        // Starts on the camera's filter, or on the first filter when none matches.
        selectFilter(indexOf(cameraFilterId()));
    }

    /**
     * The filter the camera recorded with, if any (the last one chosen).
     */
    private int cameraFilterId() {
        int filterId = 0;
        Serializable infos = mActivity.getIntent().getSerializableExtra(VideoEditActivity.KEY_CAMERA_USED_FILTER_INFO);
        if (infos instanceof List) {
            // The whole list is walked and the last non-zero id kept; no list or only zero ids
            // gives 0. Each element is cast to UsedFilterInfo.
            for (Object info : (List<?>) infos) {
                if (((CameraActivity.UsedFilterInfo) info).filterId != 0) {
                    filterId = ((CameraActivity.UsedFilterInfo) info).filterId;
                }
            }
        }
        return filterId;
    }

    private int indexOf(int filterId) {
        List<FilterExt> filters = FilterManager.getInstance().getFilters();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getId() == filterId) {
                return i;
            }
        }
        // An unknown id falls back to index 0.
        return 0;
    }

    private void selectFilter(int index) {
        mFilterIndex = index;
        // The render, the strip's selection and the processor's list are all updated from the same
        // index.
        mSwitchRender.switchTo(index);
        mSelection.setFilter(FilterManager.getInstance().getFilters().get(index));
        // Redraws the whole strip, so both the old and the new selection refresh.
        mFilterList.getAdapter().notifyDataSetChanged();
        applyFilters();
    }

    private void applyFilters() {
        List<Filter> filters = new ArrayList<>();
        filters.add(mFilter);
        for (int i = 0; i < mBeautyFilters.length; i++) {
            if (mLevels[i] > 0) {
                filters.add(mBeautyFilters[i]);
            }
        }
        mProcessor.setFilters(filters);
    }

    public void handleTouch(MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
    }

    public boolean isShowing() {
        return mPanel != null && mPanel.getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        // Unlike isShowing, this assumes init has run.
        mPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getSkinLevel() {
        return mLevels[0];
    }

    public int getWhiteLevel() {
        return mLevels[1];
    }

    public int getEyesLevel() {
        return mLevels[2];
    }

    public int getFaceLevel() {
        return mLevels[3];
    }

    /**
     * Index of the chosen filter in FilterManager's list.
     */
    public int getFilterIndex() {
        return mFilterIndex;
    }
}
