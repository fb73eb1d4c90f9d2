/*
 * Downloads queued resource packages one at a time, in the order they were added, and only while
 * running is set. add appends a source and its listener, and next starts the head of the queue
 * when nothing is in flight. The downloader's state callback removes the finished head and calls
 * next again. pause and stop cancel the current download but leave its source at the head of the
 * queue, so the next start begins it again and the resumable downloader continues the partial
 * file.
 */
package com.sina.weibocamera.camerakit.manager;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.task.DownloadSource;
import com.sina.weibocamera.common.network.task.FileDownloader;
import com.sina.weibocamera.common.network.task.TaskController;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue of resource packages (filters) downloaded one after another in the background, as long
 * as NetworkStateManager lets it run. A paused download resumes from where it stopped.
 */
public class ResourceDownloadManager implements TaskController {

    public interface Listener {
        void onDownloaded(DownloadSource source);
    }

    private static ResourceDownloadManager instance;

    /**
     * Kept in step with listeners: the listener at index i belongs to the source at index i. add
     * appends to both lists and onState removes the same index from both.
     */
    private final List<DownloadSource> queue = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private FileDownloader downloader;
    private DownloadSource current;
    private boolean running;

    private ResourceDownloadManager() {
    }

    public static synchronized ResourceDownloadManager getInstance() {
        if (instance == null) {
            instance = new ResourceDownloadManager();
        }
        return instance;
    }

    /** Queues source unless it is cached or its URL is queued; listener hears when it is done. */
    public synchronized void add(DownloadSource source, Listener listener) {
        if (source.haveCache()) {
            return;
        }
        for (DownloadSource queued : queue) {
            // Duplicates are matched by URL only. A source with a null URL never matches, so it is
            // always queued.
            if (queued.getDownloadUrl() != null && queued.getDownloadUrl().equals(source.getDownloadUrl())) {
                return;
            }
        }
        queue.add(source);
        // The listener may be null. onState checks for null before calling it.
        listeners.add(listener);
        next();
    }

    @Override
    public synchronized void start() {
        running = true;
        next();
    }

    @Override
    public synchronized void pause() {
        running = false;
        cancelCurrent();
    }

    @Override
    public synchronized void stop() {
        running = false;
        cancelCurrent();
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    private void cancelCurrent() {
        if (current != null) {
            DownloadSource source = current;
            // current is cleared before cancel. Any callback for this source, canceled or not,
            // then fails the source != current check in onState and is ignored.
            current = null;
            downloader.cancel(source);
        }
    }

    private void next() {
        // Only one download runs at a time: a non-null current means one is in flight.
        if (!running || current != null || queue.isEmpty()) {
            return;
        }
        if (downloader == null) {
            downloader = new FileDownloader(BaseApplication.instance);
            downloader.setSilent(true);
            downloader.setResumable(true);
        }
        current = queue.get(0);
        final DownloadSource source = current;
        // The lambda captures this exact source, so onState can tell a late callback from a
        // cancelled download by comparing identity with current.
        downloader.download(source, (url, state) -> onState(source, state));
    }

    private synchronized void onState(DownloadSource source, int state) {
        if (state == FileDownloader.STATE_CANCELED || source != current) {
            return;
        }
        // Any state other than canceled ends this source's turn. A failed download is dropped from
        // the queue without calling its listener, and only STATE_DONE reaches onDownloaded.
        current = null;
        int index = queue.indexOf(source);
        queue.remove(index);
        Listener listener = listeners.remove(index);
        if (state == FileDownloader.STATE_DONE && listener != null) {
            listener.onDownloaded(source);
        }
        next();
    }
}
