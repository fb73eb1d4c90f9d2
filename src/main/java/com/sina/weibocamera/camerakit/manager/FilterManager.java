package com.sina.weibocamera.camerakit.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibocamera.camerakit.filter.FilterHelper;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilter;
import com.sina.weibocamera.camerakit.process.filter.adjust.ColorAdjustFilter;
import com.sina.weibocamera.camerakit.process.filter.adjust.PrimaryFilter;
import com.sina.weibocamera.camerakit.process.filter.adjust.SecondaryFilter;
import com.sina.weibocamera.camerakit.process.filter.adjust.TertiaryFilter;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.render.LookupRender;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The colour filters of the filter strip: "no filter" first, then every downloaded filter of the
 * server's list, each an engine filter over its lookup table. Also makes the beauty filters.
 */
public class FilterManager {

    /** The filter state of a picture being edited: the filter and its strength. */
    public static class FilterToolMess implements Serializable {
        private static final long serialVersionUID = 0L;

        public int filterId;
        public int progress = 100;
    }

    private static final FilterManager instance = new FilterManager();

    /** One list for the app's lifetime, so holders of it see later changes. */
    private final List<FilterExt> filters = new CopyOnWriteArrayList<>();
    private final Set<Integer> knownIds = new HashSet<>();
    private final Set<Integer> newIds = new HashSet<>();
    private boolean loaded;

    private FilterManager() {
    }

    public static FilterManager getInstance() {
        return instance;
    }

    /** Rebuilds the list from the filter packages on disk; may run off the main thread. */
    public synchronized void init(Context context) {
        List<FilterExt> built = new CopyOnWriteArrayList<>();
        built.add(new FilterResourceManager.OriginalFilter());
        for (JsonFilter json : FilterResourceManager.getInstance().getJsonFilters()) {
            FilterExt filter = create(json);
            if (filter != null) {
                built.add(filter);
                if (loaded && !knownIds.contains(json.id)) {
                    newIds.add(json.id);
                }
                knownIds.add(json.id);
            }
        }
        filters.clear();
        filters.addAll(built);
        loaded = true;
    }

    boolean isLoaded() {
        return loaded;
    }

    /** Loads the filters with the activity's context if that has not happened yet. */
    public void attachActivity(Activity activity) {
        if (!loaded) {
            init(activity.getApplicationContext());
        }
    }

    public List<FilterExt> getFilters() {
        return filters;
    }

    /** True for a filter whose package arrived while the app was running. */
    public synchronized boolean isNewFilter(FilterExt filter) {
        return newIds.contains(filter.getId());
    }

    /** A new instance of the filter with that id, or null when it is not downloaded. */
    public FilterExt getFilterById(int id) {
        if (id == 0) {
            return new FilterResourceManager.OriginalFilter();
        }
        JsonFilter json = FilterResourceManager.getInstance().getJsonFilter(id);
        return json == null ? null : create(json);
    }

    private FilterExt create(JsonFilter json) {
        Bitmap lookup = FilterHelper.getInstance().getLookup(json);
        if (lookup == null) {
            return null;
        }
        return withAdjuster(new FilterExt(json.id, json.name, json.icon_small), new LookupRender(lookup));
    }

    /** Gives the filter an Adjuster over the render at full strength; returns the filter. */
    public static FilterExt withAdjuster(FilterExt filter, BasicRender render) {
        Adjuster adjuster = new Adjuster(render);
        adjuster.setInitProgress(100);
        filter.setAdjuster(adjuster);
        return filter;
    }

    public PrimaryFilter createPrimaryFilter() {
        return new PrimaryFilter();
    }

    public SecondaryFilter createSecondaryFilter() {
        return new SecondaryFilter();
    }

    public TertiaryFilter createTertiaryFilter() {
        return new TertiaryFilter();
    }

    public ColorAdjustFilter createColorAdjustFilter() {
        return new ColorAdjustFilter();
    }
}
