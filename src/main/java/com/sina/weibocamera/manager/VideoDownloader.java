/*
 * Downloads videos through one shared FileDownloader into a temp file, which is renamed to a cache
 * file. Both files sit in the FileUtils.getDirPath(7) directory and are named by the hash of name.
 * The tasks map, keyed by name, tracks downloads in flight: startDownload adds entries, while the
 * completion callback and cancelDownload remove them. Failure and cancellation delete the temp
 * file.
 */
package com.sina.weibocamera.manager;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.FileOperations;
import com.sina.weibocamera.common.utils.FileUtils;
import com.sina.weibocamera.common.utils.HashUtil;
import com.sina.weibocamera.common.network.task.DownloadSource;
import com.sina.weibocamera.common.network.task.FileDownloader;

import java.io.File;
import java.util.HashMap;

public class VideoDownloader {

    public static VideoDownloader instance = new VideoDownloader();
    private HashMap<String, DownloadSource> tasks = new HashMap();
    private FileDownloader downloader = new FileDownloader(BaseApplication.instance);

    /**
     * A name already in tasks is ignored even if its url differs, so each name has at most one
     * tracked download.
     */
    public void startDownload(final String url, final String name) {
        final DownloadSource source = createTask(url, name);
        if (!tasks.containsKey(name)) {
            tasks.put(name, source);
            downloader.setEnabled(true);
            downloader.download(source, (downloadUrl, state) -> {
                if (state == FileDownloader.STATE_DONE) {
                    tasks.remove(name);
                } else if (state == FileDownloader.STATE_FAILED) {
                    tasks.remove(name);
                    FileOperations.delete(source.getTmpPath());
                }
            });
        }
    }

    public void cancelDownload(String url, String name) {
        DownloadSource task = tasks.remove(name);
        if (task != null) {
            downloader.cancel(task);
            FileOperations.delete(task.getTmpPath());
        }
    }

    /**
     * Paths depend only on name, never on url: the same name always gives the same .cache temp
     * path and .mp4 cache path.
     */
    public DownloadSource createTask(final String url, final String name) {
        return new DownloadSource() {
            @Override
            public String getDownloadUrl() {
                return url;
            }

            @Override
            public String getTmpPath() {
                return FileUtils.getDirPath(7)
                        + HashUtil.hash(name) + ".cache";
            }

            @Override
            public boolean saveTmp2Cache() {
                boolean saveSuccess = false;
                String tmpPath = getTmpPath();
                File tmp = new File(tmpPath);
                // Only an existing, non-empty regular file is moved. The return value is
                // renameTo's result, so false means nothing was moved.
                if (tmp.exists() && tmp.isFile() && tmp.length() > 0) {
                    String cachePath = getCachePath();
                    File cacheFile = new File(cachePath);
                    saveSuccess = tmp.renameTo(cacheFile);
                }
                return saveSuccess;
            }

            public String getCachePath() {
                return FileUtils.getDirPath(7)
                        + HashUtil.hash(name) + ".mp4";
            }

            @Override
            public boolean haveCache() {
                return FileOperations.exists(getCachePath());
            }
        };
    }
}
