package com.sina.weibocamera.camerakit.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibocamera.camerakit.model.json.filter.JsonFilter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the colour lookup tables of downloaded filters (lookup.png in a filter's unpacked folder)
 * and keeps them until release().
 */
public class FilterHelper {
    public static final String LOOKUP = "lookup.png";

    private static final FilterHelper instance = new FilterHelper();
    private final Map<Integer, Bitmap> lookups = new HashMap<>();

    private FilterHelper() {
    }

    public static FilterHelper getInstance() {
        return instance;
    }

    /** The filter's lookup table, or null when its package is not unpacked. */
    public synchronized Bitmap getLookup(JsonFilter filter) {
        Bitmap lookup = lookups.get(filter.id);
        if (lookup == null) {
            File file = new File(filter.getCacheUnzipDirPath(), LOOKUP);
            lookup = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
            if (lookup != null) {
                lookups.put(filter.id, lookup);
            }
        }
        return lookup;
    }

    public synchronized void release() {
        for (Bitmap bitmap : lookups.values()) {
            bitmap.recycle();
        }
        lookups.clear();
    }
}
