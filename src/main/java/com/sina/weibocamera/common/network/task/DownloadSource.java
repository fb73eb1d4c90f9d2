package com.sina.weibocamera.common.network.task;

/**
 * Something FileDownloader can fetch: where from, which temp file to write, how to turn that file
 * into the cached copy, and whether the cached copy is already there.
 */
public interface DownloadSource {

    String getDownloadUrl();

    String getTmpPath();

    boolean saveTmp2Cache();

    boolean haveCache();
}
