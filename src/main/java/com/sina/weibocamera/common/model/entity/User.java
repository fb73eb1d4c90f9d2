package com.sina.weibocamera.common.model.entity;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseApplication;

import java.io.Serializable;

/**
 * A user as the server sends it. Two users are equal when their ids are, or their names when one
 * is known only by name.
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

    /**
     * A user known only by name (an @mention) is the user of that name; otherwise ids decide.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof User)) {
            return false;
        }
        User other = (User) o;
        if (id != null && other.id != null) {
            return id.equals(other.id);
        }
        User named = id == null ? this : other;
        User found = named == this ? other : this;
        return named.name != null && (named.name.equals(found.name) || named.name.equals(found.screenName));
    }

    /**
     * Constant: a user known only by name has no field in common with the same user known by id.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
