package com.sina.weibocamera.common.manager.analytics;

/**
 * What an action log entry is about: a status and where it came from, or a key and value. Fields
 * left null are not sent.
 */
public class ShareRecord {
    public String mid;
    public String statusId;
    public String source;
    public String key;
    public String value;
    public String title;
    public String content;
}
