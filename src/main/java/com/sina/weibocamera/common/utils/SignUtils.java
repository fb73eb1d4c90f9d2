package com.sina.weibocamera.common.utils;

/**
 * Request signatures: the MD5 of the canonical parameter string joined with the secret.
 */
public class SignUtils {

    public static String sign(String text) {
        return HashUtil.md5(text);
    }
}
