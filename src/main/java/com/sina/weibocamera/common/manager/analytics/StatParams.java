package com.sina.weibocamera.common.manager.analytics;

/**
 * What happened, for an action log entry: the action (or event id) and its details. Fields left
 * null are not sent.
 */
public class StatParams {
    public String action;
    public String eventId;
    public String eventParam;
    public String content;
    public String extra;
    public String from;
}
