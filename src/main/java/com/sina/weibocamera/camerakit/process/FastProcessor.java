package com.sina.weibocamera.camerakit.process;

import com.sina.weibocamera.camerakit.model.entity.FilterExt;

/**
 * The camera preview's processing state: the colour filter applied to what the camera shows and
 * records.
 */
public class FastProcessor {
    private FilterExt currentFilter;

    public void setFilter(FilterExt filter) {
        currentFilter = filter;
    }

    /** The chosen colour filter, or null before any is chosen. */
    public FilterExt getCurrentFilter() {
        return currentFilter;
    }
}
