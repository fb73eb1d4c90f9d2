/*
 * Describes a music track parsed from JSON and acts as a DownloadSource. The download goes to a
 * temp file named by id, and saveTmp2Cache then moves it to the final cached path that haveCache
 * checks.
 */
package com.sina.weibocamera.camerakit.model.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.network.task.DownloadSource;
import com.sina.weibocamera.common.utils.FileOperations;
import com.sina.weibocamera.common.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Music implements DownloadSource, Serializable {

    private static final long serialVersionUID = 0L;
    public String id;
    public String name;
    @SerializedName("a_url")
    public String url;
    public String photo;
    public ArrayList<String> artist;
    public MusicStream musicStream;
    public String tag;

    /**
     * Only musicStream.stream is used; the url field is not consulted here. The method returns
     * null when there is no stream.
     */
    @Override
    public String getDownloadUrl() {
        if (musicStream != null && !TextUtils.isEmpty(musicStream.stream)) {
            return musicStream.stream;
        }
        return null;
    }

    @Override
    public String getTmpPath() {
        // The path depends only on id, so two Music objects with the same id share their temp and
        // final files.
        return FileUtils.getDirPath(5) + "/" + id + ".temp";
    }

    /**
     * Moves the temp file into the cache directory only when it exists, is a regular file and is
     * non-empty. The result is that of renameTo; otherwise it is false.
     */
    @Override
    public boolean saveTmp2Cache() {
        File file = new File(getTmpPath());
        if (file.exists() && file.isFile() && file.length() > 0) {
            return file.renameTo(new File(getFinalPath()));
        }
        return false;
    }

    @Override
    public boolean haveCache() {
        return FileOperations.fileExists(getFinalPath());
    }

    public String getFinalPath() {
        return FileUtils.getDirPath(4) + "/" + id + ".mp3";
    }
}
