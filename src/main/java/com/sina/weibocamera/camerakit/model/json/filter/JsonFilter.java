/*
 * Serializable filter entry that also serves as a download source: the download URL is zip_url,
 * and its local files are named after id under AppConfig.filterCacheDir. saveTmp2Cache moves the
 * file at the .tmp path to the .zip path, and haveCache reports whether that .zip path exists.
 * tag_type and status hold string codes whose defaults are normal and online.
 */
package com.sina.weibocamera.camerakit.model.json.filter;

import com.sina.weibocamera.common.config.AppConfig;
import com.sina.weibocamera.common.utils.FileOperations;
import com.sina.weibocamera.common.network.task.DownloadSource;

import java.io.File;
import java.io.Serializable;

public class JsonFilter implements DownloadSource, Serializable {

    private static final long serialVersionUID = 0L;
    // 0普通 1最新 2最热 3推荐
    public static final String TAG_TYPE_NORMAL = "0";
    public static final String TAG_TYPE_NEW = "1";
    public static final String TAG_TYPE_HOT = "2";
    public static final String TAG_TYPE_RECOMMEND = "3";

    /**
     * One of the TAG_TYPE_ strings, "0" to "3"; defaults to "0" when the field is not set.
     */
    public String tag_type = TAG_TYPE_NORMAL;

    // 0离线 1在线
    public static final String STATUS_OFFLINE = "0";
    public static final String STATUS_ONLINE = "1";

    /**
     * One of STATUS_OFFLINE "0" or STATUS_ONLINE "1"; defaults to online.
     */
    public String status = STATUS_ONLINE;

    public int id;
    public String name;
    public String icon_small;
    public String icon_large;
    public String zip_url;
    public String color;
    public int cid;
    public String cname;
    public String mtime;

    @Override
    public String toString() {
        return "JsonFilter{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", zip_url='" + zip_url + '\'' +
                '}';
    }

    public String getCachePath() {
        // Joins the directory string directly to the id, with no separator added: for id 12 this
        // gives filterCacheDir followed by "12.zip".
        return AppConfig.filterCacheDir + id + SUFFIX_CACHE;
    }

    public String getCacheUnzipDirPath() {
        // Same base path as the cache file but without the .zip suffix.
        return AppConfig.filterCacheDir + id;
    }

    @Override
    public String getTmpPath() {
        // For id 12 this gives filterCacheDir followed by "12.tmp", next to the cache file, so the
        // rename stays within one directory.
        return AppConfig.filterCacheDir + id + SUFFIX_TMP;
    }

    private static final String SUFFIX_TMP = ".tmp";

    private static final String SUFFIX_CACHE = ".zip";

    @Override
    public String getDownloadUrl() {
        return zip_url;
    }

    /**
     * 临时保存的文件更名为缓存文件
     */
    @Override
    public boolean saveTmp2Cache() {
        boolean result = false;

        String tmpFilePath = getTmpPath();

        File tmpFilePathFile = new File(tmpFilePath);

        // Renames only a non-empty regular file; a missing path, a directory or a zero-length file
        // leaves result false and nothing is moved.
        if (tmpFilePathFile.exists() && tmpFilePathFile.isFile() && tmpFilePathFile.length() > 0) {

            String cacheFilePath = getCachePath();

            // File.renameTo returns false on failure instead of throwing, and that value becomes
            // this method's result.
            result = tmpFilePathFile.renameTo(new File(cacheFilePath));
        }
        return result;
    }

    @Override
    public boolean haveCache() {
        return FileOperations.exists(getCachePath());
    }
}
