/*
 * Polls the server for notice counts on one background thread and posts changed counts on the
 * event bus. startPolling schedules fetchNotices 5 seconds after start and then 120 seconds after
 * each run ends. stopPolling shuts the scheduler down and clears it, so a later start builds a new
 * one. fetchNotices sends a request only when a user is logged in and the network is available.
 */
package com.sina.weibocamera.manager;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.model.entity.NoticeNumbers;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 通知管理器
 */
public class NoticeManager {

    /**
     * 通知管理器实例
     */
    public static NoticeManager instance = new NoticeManager();

    /**
     * The executor is null whenever polling is stopped. Its presence is what stops startPolling
     * from scheduling twice.
     */
    private ScheduledThreadPoolExecutor executor;
    /**
     * Starts as an empty NoticeNumbers so the equals call in onSuccess always has a non-null
     * receiver.
     */
    private NoticeNumbers notices = new NoticeNumbers();

    public NoticeNumbers getNotices() {
        return notices;
    }

    /**
     * 开始拉取通知轮询
     */
    public boolean startPolling() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(1);
            executor.scheduleWithFixedDelay(this::fetchNotices, 5, 120, TimeUnit.SECONDS);
        }
        return true;
    }

    /**
     * 停止拉取通知轮询
     */
    public boolean stopPolling() {
        if (executor != null) {
            // By default, shutdown cancels the delayed periodic task, but a run that is already
            // executing is allowed to finish.
            executor.shutdown();
            executor = null;
        }
        return true;
    }

    /**
     * Synchronized, so the poller thread and any other caller issue requests one at a time. The
     * response itself arrives later through the subscriber.
     */
    public synchronized void fetchNotices() {
        if (UserSession.isLoggedIn() && NetworkUtils.isNetworkAvailable(CameraApplication.instance)) {
            ApiHolder.getService()
                    .getNoticeNumbers()
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new HttpResultSubscriber<NoticeNumbers>(null) {
                        @Override
                        protected void onSuccess(NoticeNumbers data) {
                            // The stored counts are replaced, and an event is posted, only when
                            // the new counts differ from the stored ones by equals. This means
                            // unchanged counts do not cause an event every 120 seconds.
                            if (!notices.equals(data)) {
                                NoticeManager.this.notices = data;
                                EventBusUtils.post(data);
                            }
                        }
                    });
        }
    }

}
