package com.sina.weibocamera.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Feed implements Serializable {
    private static final long serialVersionUID = 0L;

    public Status status;

    public List<Comment> comments = new ArrayList<>();

    /**
     * Never null: starts empty and the setter ignores null.
     */
    private List<Comment> mHotComment = new ArrayList<>();

    public long mHotCommentCursor;

    public boolean isDetailMode;

    public String tempComments;

    @SerializedName("like_users")
    public List<User> likeUsers;

    public String source;

    public List<Comment> getHotComment() {
        return mHotComment;
    }

    /**
     * Passing null keeps the current list.
     */
    public void setHotComment(List<Comment> hotComment) {
        if (hotComment != null) {
            this.mHotComment = hotComment;
        }
    }

    /**
     * Identity is status.mid alone. A feed with no status or no mid equals nothing, not even
     * itself, and no feed equals one with no status.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Feed && status != null && status.mid != null) {
            return ((Feed) o).status != null && status.mid.equals(((Feed) o).status.mid);
        }

        return false;
    }
}
