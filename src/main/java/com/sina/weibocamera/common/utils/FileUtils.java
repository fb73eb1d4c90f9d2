package com.sina.weibocamera.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibocamera.common.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's working directories, under its external files directory (internal when there is
 * none). Directory paths end with '/'.
 */
public class FileUtils {
    /**
     * By type: 0 root, 1 pictures, 2 downloads, 3 temporary and rendered media, 4 music, 5 music
     * being downloaded, 6 splash ads, 7 cached videos.
     */
    private static final String[] DIRS = {"", "picture", "download", "temp", "music", "music_tmp",
            "ad", "video_cache"};

    public static String getRootPath() {
        Context context = BaseApplication.instance;
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getPath() + "/";
    }

    /**
     * Creates the directory of the given type if needed.
     */
    public static String getDirPath(int type) {
        File dir = new File(getRootPath(), DIRS[type]);
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    public static String getDirectory(int type) {
        return getDirPath(type);
    }

    /**
     * A new file name, without extension, in the directory of the given type.
     */
    public static String randomName(int type) {
        return getDirPath(type) + CollectionUtils.uniqueName();
    }

    /**
     * Writes the bitmap as a PNG into the temporary directory.
     *
     * @return the file path, or null when it could not be written
     */
    public static String saveBitmap(Bitmap bitmap) {
        String path = getDirPath(3) + CollectionUtils.uniqueName() + ".png";
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return path;
        } catch (Exception e) {
            LogUtils.e("FileUtils", e);
            return null;
        }
    }
}
