/*
 * Serializable record of one comment read from JSON; created_at and reply_comment_id map onto
 * created and replyCommentId, and the other fields keep their names.
 */
package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

import java.io.Serializable;

public class Comment implements Serializable {
    private static final long serialVersionUID = 0L;

    public String cid;
    public String mid;
    public User user;
    public String text;

    @SerializedName("created_at")
    public String created;

    @SerializedName("reply_comment_id")
    public String replyCommentId;

    public boolean canDelete;

    public String source;

}
