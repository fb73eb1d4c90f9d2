/*
 * Deletes path's file; false if missing or deletion fails.
 */
package com.weibo.mediakit.util;

import java.io.File;

public class FileUtil {

    public static boolean delete(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
