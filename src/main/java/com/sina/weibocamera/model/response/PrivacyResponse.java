package com.sina.weibocamera.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * setting/privacy/get: "1" lets only followed users comment, "0" everyone.
 */
public class PrivacyResponse {

    @SerializedName("is_allow_comment")
    public String isAllowComment;
}
