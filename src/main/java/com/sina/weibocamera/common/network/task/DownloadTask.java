/*
 * Streams one URL into savePath on AsyncTask's background thread and returns whether the file is
 * complete. Progress is published as whole percentages; onProgressUpdate stores each one and
 * notifies the worker listener. onPostExecute records the result and notifies the task-info
 * listener. Both listeners can be set or replaced at any time before they fire. TaskParams carries
 * nothing, since everything comes from the constructor.
 */
package com.sina.weibocamera.common.network.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sina.weibocamera.common.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file in the background. The worker listener hears each progress step and
 * the task-info listener the end of the download (successful or not), both on the main thread. A
 * resumable task continues an existing partial file with a Range request.
 */
public class DownloadTask extends AsyncTask<TaskParams, Integer, Boolean> {

    public interface WorkerListener {
        void onWorkerChanged(DownloadTask worker);
    }

    public interface TaskInfoListener {
        void onTaskFinished(DownloadTask info);
    }

    private final Context context;
    private final String url;
    private final String savePath;
    private boolean resumable;
    private int progress;
    private boolean success;
    private WorkerListener workerListener;
    private TaskInfoListener taskInfoListener;

    public DownloadTask(Context context, String url, String savePath) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.savePath = savePath;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public void setWorkerListener(WorkerListener listener) {
        this.workerListener = listener;
    }

    public void setTaskInfoListener(TaskInfoListener listener) {
        this.taskInfoListener = listener;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    /** Percent done, 0 to 100. */
    public int getProgress() {
        return progress;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected Boolean doInBackground(TaskParams... params) {
        // Fails before opening any connection, so no partial file is touched.
        if (!NetworkUtils.isConnected(context) || url == null) {
            return false;
        }
        File file = new File(savePath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Resuming starts at the current length of the file. For example, 400 bytes already on
        // disk asks for "bytes=400-".
        long start = resumable && file.isFile() ? file.length() : 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            // 416 means the server cannot satisfy the range. After a resume this is taken to mean
            // the file is already whole, and the task reports success.
            if (code == 416 && start > 0) {
                return true;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return false;
            }
            // A 200 means the server ignored the Range header and sent the whole body. The file is
            // then overwritten from byte 0 instead of appended to.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? start : 0;
            long total = connection.getContentLengthLong();
            // The content length covers only the bytes still to come, so the bytes already on disk
            // are added back. For example, a 206 with length 600 after 400 bytes gives a total of
            // 1000. An unknown length stays -1.
            total = total < 0 ? -1 : total + done;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                int lastPercent = -1;
                while ((read = in.read(buffer)) != -1) {
                    // Returns early when cancelled. AsyncTask does not call onPostExecute for a
                    // cancelled task, so the task-info listener is not notified in that case.
                    if (isCancelled()) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Publishes only when the percentage changes, to limit main-thread work. For
                    // example, 250 of 1000 bytes publishes 25. With an unknown total the value
                    // stays 0.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(percent);
                    }
                }
            }
            // With an unknown length, any stream that ends normally counts as complete. Otherwise
            // the bytes received must match the expected total exactly.
            return total < 0 || done == total;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progress = values[0];
        if (workerListener != null) {
            workerListener.onWorkerChanged(this);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null result counts as failure. On success the progress is forced to 100, even if the
        // last published percentage was lower.
        success = Boolean.TRUE.equals(result);
        if (success) {
            progress = 100;
        }
        if (taskInfoListener != null) {
            taskInfoListener.onTaskFinished(this);
        }
    }
}
