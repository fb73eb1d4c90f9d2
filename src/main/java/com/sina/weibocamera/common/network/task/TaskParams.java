package com.sina.weibocamera.common.network.task;

/**
 * The parameter type of DownloadTask.execute; a download takes everything it needs from the
 * task's constructor, so callers pass an empty array.
 */
public class TaskParams {
}
