/*
 * Runs at most one DownloadTask per DownloadSource and tracks it in two maps keyed by the source.
 * These maps are used from the calling thread and from the tasks' main-thread listeners. A
 * download runs through download(), the task, and then the finish listener, which clears the maps,
 * removes the notification, asks the source to move its temp file into the cache, and reports DONE
 * or FAILED. cancel() clears the same entries and reports CANCELED instead. The silent, resumable
 * and showProgress settings apply to downloads started after they are set.
 */
package com.sina.weibocamera.common.network.task;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.sina.weibocamera.common.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads DownloadSources: each one to its temp file, which saveTmp2Cache then makes the cached
 * copy. The callback hears the end state of each download. Unless silent, a notification shows
 * the download, with its percentage when showProgress is set.
 */
public class FileDownloader {

    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_CANCELED = 4;

    private static final String CHANNEL_ID = "download";

    public interface Callback {
        void onStateChanged(String url, int state);
    }

    private final Context context;
    /**
     * Entries are keyed by the source's equals/hashCode. A key is present exactly while its
     * download is running, and download() uses it to refuse a second start.
     */
    private final Map<DownloadSource, DownloadTask> tasks = new HashMap<>();
    private final Map<DownloadSource, Callback> callbacks = new HashMap<>();
    private boolean silent;
    private boolean channelCreated;
    private boolean enabled = true;
    private boolean resumable;
    private boolean showProgress;

    public FileDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * A disabled downloader stops what it is running and refuses new downloads.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Iterates over a copy because cancel removes entries from the map being walked.
            for (DownloadSource source : tasks.keySet().toArray(new DownloadSource[0])) {
                cancel(source);
            }
        }
    }

    /**
     * Reports STATE_FAILED at once when disabled, without a URL, or while source is already
     * downloading, and STATE_DONE when it is already cached.
     */
    public void download(DownloadSource source, Callback callback) {
        String url = source.getDownloadUrl();
        // A duplicate request only tells its own callback FAILED. The running download continues
        // and still reports to the first callback.
        if (!enabled || url == null || tasks.containsKey(source)) {
            callback.onStateChanged(url, STATE_FAILED);
            return;
        }
        if (source.haveCache()) {
            callback.onStateChanged(url, STATE_DONE);
            return;
        }
        // Without resuming, any old temp file is deleted so the task writes from scratch. With
        // resuming it is kept, and DownloadTask continues it with a Range request.
        if (!resumable) {
            new File(source.getTmpPath()).delete();
        }
        // The notification id comes from the URL alone, so cancel() can rebuild it from
        // task.getUrl().
        int notificationId = url.hashCode();
        DownloadTask task = new DownloadTask(context, url, source.getTmpPath());
        task.setResumable(resumable);
        task.setWorkerListener(worker -> notify(notificationId, url, worker.getProgress()));
        task.setTaskInfoListener(info -> {
            // The entries are removed before the callback runs, so the callback may start the same
            // source again without being refused.
            tasks.remove(source);
            callbacks.remove(source);
            cancelNotification(notificationId);
            // The task must have succeeded. Then either saveTmp2Cache succeeds or the cached copy
            // is found to exist anyway.
            boolean ok = info.isSuccess() && (source.saveTmp2Cache() || source.haveCache());
            callback.onStateChanged(url, ok ? STATE_DONE : STATE_FAILED);
        });
        tasks.put(source, task);
        callbacks.put(source, callback);
        notify(notificationId, url, 0);
        task.execute(new TaskParams[0]);
    }

    /**
     * Stops the download of source; its callback hears STATE_CANCELED.
     */
    public void cancel(DownloadSource source) {
        // Entries are removed first. A cancelled AsyncTask skips onPostExecute, so the finish
        // listener will not also report, and CANCELED is the only state this callback hears.
        DownloadTask task = tasks.remove(source);
        Callback callback = callbacks.remove(source);
        if (task != null) {
            task.cancel(true);
            cancelNotification(task.getUrl().hashCode());
            if (callback != null) {
                callback.onStateChanged(task.getUrl(), STATE_CANCELED);
            }
        }
    }

    private void notify(int id, String url, int progress) {
        if (silent) {
            return;
        }
        // Notification channels exist only from Android O on, and the channel is created once per
        // downloader.
        if (!channelCreated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelCreated = true;
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.net_download_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Without showProgress the bar is indeterminate. With it, the bar shows progress out of
        // 100, so 25 fills a quarter.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.net_downloading))
                .setContentText(Uri.parse(url).getLastPathSegment())
                .setOngoing(true)
                .setProgress(100, progress, !showProgress);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    private void cancelNotification(int id) {
        // A silent downloader posted no notification, so there is nothing to cancel.
        if (!silent) {
            NotificationManagerCompat.from(context).cancel(id);
        }
    }
}
