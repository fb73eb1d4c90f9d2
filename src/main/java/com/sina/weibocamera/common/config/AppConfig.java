package com.sina.weibocamera.common.config;

import com.sina.weibocamera.common.utils.FileUtils;

import java.io.File;

/**
 * App-wide paths and switches.
 */
public class AppConfig {
    /**
     * The app's working directory, ending with '/'.
     */
    public static String ROOT_PATH = FileUtils.getDirPath(0);

    /**
     * Where downloaded filters are kept, ending with '/'.
     */
    public static String filterCacheDir = makeDir(ROOT_PATH + "filter_cache/");

    /**
     * Whether the camera reopens with the state and filter it had last time. A caller opening the
     * camera for a particular sticker turns them off.
     */
    public static boolean restoreCameraState = true;
    public static boolean restoreCameraFilter = true;

    private static String makeDir(String path) {
        new File(path).mkdirs();
        return path;
    }
}
