package com.sina.weibocamera.camerakit.manager;

import com.sina.weibocamera.camerakit.model.entity.VideoEffect;
import com.sina.weibocamera.camerakit.ui.view.SequenceSeekBar;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.engine.filter.graph.FilterGraph.FilterGraphNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the effect screen's result back to the edit screen: the timed effect sequences and the
 * time effect. Also copies sequences for offline rendering.
 */
public class FilterSequenceManager {

    public static class FilterSequence {
        public List<SequenceSeekBar.SequenceItem> items = new ArrayList<>();
        public VideoEffect effect;
    }

    private static final FilterSequenceManager instance = new FilterSequenceManager();
    private FilterSequence sequence;

    private FilterSequenceManager() {
    }

    public static FilterSequenceManager getInstance() {
        return instance;
    }

    public synchronized void setSequence(FilterSequence sequence) {
        this.sequence = sequence;
    }

    /** The last result, or null when there is none. */
    public synchronized FilterSequence getSequence() {
        return sequence;
    }

    public synchronized void clear() {
        sequence = null;
    }

    /**
     * A copy of item with the same times and new filter instances sharing the renders, so the
     * copy's list can be extended without touching the original.
     */
    public FilterGraphNode copy(SequenceSeekBar.SequenceItem item) {
        SequenceSeekBar.SequenceItem copy = new SequenceSeekBar.SequenceItem();
        copy.startTime = item.startTime;
        copy.endTime = item.endTime;
        copy.color = item.color;
        for (Filter filter : item.filters) {
            Adjuster adjuster = new Adjuster(filter.getAdjuster().getRender());
            adjuster.setInitProgress(filter.getAdjuster().getProgress());
            Filter clone = new Filter();
            clone.setAdjuster(adjuster);
            copy.filters.add(clone);
        }
        return copy;
    }
}
