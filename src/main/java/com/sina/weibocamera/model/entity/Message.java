/*
 * One message entry read from JSON, optionally carrying a user, comment, status and schema, with
 * its read flag kept as a string.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

public class Message {

    /**
     * Gson accepts this id under mid, id or msgid.
     */
    @SerializedName(value = "mid", alternate = {"id", "msgid"})
    public long mid;

    public String content;
    public String image;
    public String pid;
    public int type;

    /**
     * Any value other than "1", including null, makes isUnread return false.
     */
    @SerializedName("is_read")
    private String isRead;

    @SerializedName("create_time")
    public String createTime;

    public User user;

    public Comment comment;

    public Status status;

    public String schema;

    public boolean isUnread() {
        return "1".equals(isRead);
    }

    public void setRead() {
        this.isRead = "0";
    }
}
