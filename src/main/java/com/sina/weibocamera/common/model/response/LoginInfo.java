package com.sina.weibocamera.common.model.response;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.common.model.entity.User;

/**
 * The server's answer to a sign-in: the user and the session that later requests carry.
 */
public class LoginInfo {
    @SerializedName("user")
    public User user;

    @SerializedName("session_id")
    public String sessionId;
}
