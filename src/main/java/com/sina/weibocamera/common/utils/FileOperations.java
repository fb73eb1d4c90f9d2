/*
 * Works on files named by path: existence checks, recursive deletion and stream copying. Each
 * method returns false instead of throwing on an empty path or failed I/O, and copy logs its
 * failure through LogUtils.
 */
package com.sina.weibocamera.common.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File checks and operations by path; a null or empty path is a missing file.
 */
public class FileOperations {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    private static boolean delete(File file) {
        // Children are deleted first because File.delete fails on a directory that is not empty;
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Only this file's own deletion is reported; a child that could not be deleted leaves the
        // directory non-empty, so this then returns false.
        return file.delete();
    }

    public static boolean copy(String srcPath, String dstPath) {
        // The input opens first, so a missing source fails before the destination is created or
        // truncated; both streams are closed automatically.
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(dstPath)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e("FileOperations", e);
            return false;
        }
    }
}
