package com.sina.weibocamera.common.network.request;

/**
 * The server's reply envelope: {"code": 0, "message": "..."}. Code 0 means success.
 */
public class ApiResponse {

    public int code;

    public String message;

    public boolean isSuccess() {
        return code == ApiErrorCode.SUCCESS;
    }
}
