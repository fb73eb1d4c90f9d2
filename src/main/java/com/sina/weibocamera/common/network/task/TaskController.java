package com.sina.weibocamera.common.network.task;

/**
 * A group of background tasks that NetworkStateManager starts, pauses and stops as the network
 * changes.
 */
public interface TaskController {

    void start();

    void pause();

    void stop();

    boolean isRunning();
}
