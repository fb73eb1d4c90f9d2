package com.sina.weibocamera.common.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseApplication;

import java.io.Serializable;

/**
 * A user as the server sends it. Two users are equal when their ids are.
 */
public class User implements Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("screen_name")
    public String screenName;

    @SerializedName("profile_image_url")
    public String profileImageUrl;

    @SerializedName("description")
    public String description;

    @SerializedName("verified_type")
    public String verifiedType;

    @SerializedName("friends_count")
    public int friendCount;

    @SerializedName("followers_count")
    public int followerCount;

    @SerializedName("created_at")
    public String created;

    /**
     * "1" when the current user has blocked this one.
     */
    @SerializedName("blocking")
    public String blocking;

    @SerializedName("following")
    public boolean following;

    @SerializedName("follow_me")
    public boolean followMe;

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setFollowingMe(boolean followMe) {
        this.followMe = followMe;
    }

    /**
     * The user's page on the Weibo mobile site.
     */
    public String getWeiboUrl() {
        return BaseApplication.instance.getString(R.string.weibo_user_page_url, id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && id != null && id.equals(((User) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
