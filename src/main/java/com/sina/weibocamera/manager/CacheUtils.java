/*
 * Reports and clears the app's internal cache directory and, when external storage is mounted, its
 * external cache directory. getCacheSize adds up file lengths recursively through getDirSize and
 * turns the byte total into short text with formatSize. clearCache deletes both trees depth first
 * through deleteRecursive. Every member is static and no state is kept.
 */
package com.sina.weibocamera.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

    public static String getCacheSize(Context context){
        long cacheSize = 0;
        try {
            // If either directory is null, dir.listFiles throws a NullPointerException inside
            // getDirSize. That exception is caught there, so the directory simply adds 0.
            cacheSize = getDirSize(context.getCacheDir());
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                cacheSize += getDirSize(context.getExternalCacheDir());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatSize(cacheSize);
    }

    public static void clearCache(Context context) {
        deleteRecursive(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteRecursive(context.getExternalCacheDir());
        }
    }

    /**
     * Returns true for null. Children are deleted before their directory because File.delete fails
     * on a directory that is not empty. The first failure stops the walk and leaves the remaining
     * entries in place.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()){
            String[] children = fileOrDirectory.list();
            // list() returns null on an I/O error. In that case the directory is deleted directly
            // and that single result is returned.
            if (children == null)
                return fileOrDirectory.delete();
            for (String child:children){
                boolean success = deleteRecursive(new File(fileOrDirectory,
                        child));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory passed in is deleted as well, so clearCache removes the cache directories
        // themselves, not only their contents.
        return (fileOrDirectory == null || fileOrDirectory.delete());
    }

    public static long getDirSize(File dir) throws Exception {
        long dirSize = 0;
        try {
            // listFiles returns null for a path that is not a directory. The resulting exception
            // is caught, and the sum counted up to that point is returned.
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    dirSize += getDirSize(file); // 递归调用继续统计
                } else {
                    dirSize += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirSize;
    }

    /**
     * Divides by 1024 per unit and stops at the first unit whose value is below 1024. For example,
     * 1536 bytes gives "1.50KB" and 5,242,880 bytes gives "5.00M". Anything under 1024 bytes gives
     * "0K".
     */
    public static String formatSize(double size) {

        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString is used first so the half-up rounding works on the printed decimal
            // value, not on the binary approximation of the double.
            BigDecimal bd = new BigDecimal(Double.toString(kiloByte));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(megaByte));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }

        double teraByte = gigaByte / 1024;
        if (teraByte < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(gigaByte));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }

        BigDecimal bd = new BigDecimal(teraByte);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
