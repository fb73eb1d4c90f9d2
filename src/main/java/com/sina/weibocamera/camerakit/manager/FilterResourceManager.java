package com.sina.weibocamera.camerakit.manager;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.CameraKitManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilter;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilterList;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.cache.CacheManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.network.task.TaskController;
import com.weibo.image.core.render.BasicRender;

import net.lingala.zip4j.core.ZipFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera's filter resources: the filter list from the server (cached between runs) and
 * the filter packages, which it has ResourceDownloadManager fetch and then unpacks. FilterManager
 * builds its filters from the unpacked ones. It runs while NetworkStateManager lets it.
 */
public class FilterResourceManager implements TaskController {
    private static final String CACHE_KEY = "filter_list_cache";
    private static FilterResourceManager instance;

    /** The "no filter" entry, first in the filter strip. */
    public static class OriginalFilter extends FilterExt {
        public OriginalFilter() {
            super(0, BaseApplication.instance.getString(R.string.filter_original), null);
            FilterManager.withAdjuster(this, new BasicRender());
        }
    }

    private final List<JsonFilter> jsonFilters = new ArrayList<>();
    private boolean running;
    private boolean loaded;
    /** A request for the list is out; set and cleared on the main thread. */
    private boolean fetching;

    private FilterResourceManager() {
    }

    public static synchronized FilterResourceManager getInstance() {
        if (instance == null) {
            instance = new FilterResourceManager();
        }
        return instance;
    }

    /** Reads the cached list, then asks the server for the current one (see fetch). */
    @SuppressWarnings("unchecked")
    public void init(Context context) {
        JsonFilterList cached = (JsonFilterList) CacheManager.getInstance().get(CACHE_KEY);
        if (cached != null && cached.filters != null) {
            setFilters(cached.filters);
        }
        fetch();
    }

    /**
     * Asks the server for the list, unless a request for it is out: start() (at launch and on
     * every Wi-Fi connection, until the list came) and init() both call it.
     */
    private void fetch() {
        if (fetching) {
            return;
        }
        fetching = true;
        CameraKitManager.getApi().getFilterList()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<JsonFilterList>(null) {
                    @Override
                    protected boolean onError(ApiException e) {
                        fetching = false;
                        return super.onError(e);
                    }

                    @Override
                    protected void onSuccess(JsonFilterList list) {
                        fetching = false;
                        if (list != null && list.filters != null) {
                            loaded = true;
                            CacheManager.getInstance().put(CACHE_KEY, list);
                            setFilters(list.filters);
                        }
                    }
                });
    }

    private void setFilters(List<JsonFilter> filters) {
        synchronized (jsonFilters) {
            jsonFilters.clear();
            for (JsonFilter filter : filters) {
                if (JsonFilter.STATUS_ONLINE.equals(filter.status)) {
                    jsonFilters.add(filter);
                }
            }
        }
        reset();
        for (JsonFilter filter : getJsonFilters()) {
            ResourceDownloadManager.getInstance().add(filter, source -> {
                if (unpack((JsonFilter) source)) {
                    FilterManager.getInstance().init(BaseApplication.instance);
                }
            });
        }
    }

    /**
     * Unpacks any downloaded package that is not unpacked yet and rebuilds FilterManager's
     * filters when one was.
     */
    public void reset() {
        boolean changed = false;
        for (JsonFilter filter : getJsonFilters()) {
            if (filter.haveCache() && !new File(filter.getCacheUnzipDirPath()).isDirectory()) {
                changed |= unpack(filter);
            }
        }
        if (changed || !FilterManager.getInstance().isLoaded()) {
            FilterManager.getInstance().init(BaseApplication.instance);
        }
    }

    /** Unpacks the filter's zip (a folder named by the id); a broken zip is deleted. */
    static boolean unpack(JsonFilter filter) {
        try {
            ZipFile zip = new ZipFile(filter.getCachePath());
            if (!zip.isValidZipFile()) {
                new File(filter.getCachePath()).delete();
                return false;
            }
            zip.extractAll(new File(filter.getCachePath()).getParent());
            return new File(filter.getCacheUnzipDirPath()).isDirectory();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<JsonFilter> getJsonFilters() {
        synchronized (jsonFilters) {
            return new ArrayList<>(jsonFilters);
        }
    }

    public JsonFilter getJsonFilter(int id) {
        for (JsonFilter filter : getJsonFilters()) {
            if (filter.id == id) {
                return filter;
            }
        }
        return null;
    }

    @Override
    public void start() {
        running = true;
        if (!loaded) {
            fetch();
        }
    }

    @Override
    public void pause() {
        running = false;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
