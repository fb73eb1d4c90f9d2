package com.sina.weibocamera.common.utils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread between onPreExecute and onPostExecute, which run on
 * the main thread. runInBackground/onFinished/start are the same steps under other names.
 */
public abstract class AsyncTaskBase {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected void doInBackground() {
        runInBackground();
    }

    protected void runInBackground() {
    }

    protected void onPostExecute() {
        onFinished();
    }

    protected void onFinished() {
    }

    /**
     * Call on the main thread.
     */
    public void execute() {
        onPreExecute();
        EXECUTOR.execute(() -> {
            try {
                doInBackground();
            } finally {
                MAIN.post(this::onPostExecute);
            }
        });
    }

    public void start() {
        execute();
    }
}
