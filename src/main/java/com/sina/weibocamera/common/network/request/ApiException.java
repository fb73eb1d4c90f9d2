/*
 * Turns every request failure into one exception type with an int code that callers can branch on.
 * A reply's non-zero code is wrapped directly by the constructors, and a thrown error is mapped by
 * from(Throwable) according to its class.
 */
package com.sina.weibocamera.common.network.request;

import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * A failed request: a server reply with a non-zero code, or a client-side failure mapped to one
 * of the negative ApiErrorCode values.
 */
public class ApiException extends Exception {

    public final int errorCode;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ApiException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * An ApiException passes through unchanged, so mapping twice is harmless. For example, a
     * Retrofit 404 becomes HTTP_ERROR (-3) with message "HTTP 404", and a socket timeout (an
     * IOException) becomes NETWORK_ERROR (-1). Anything unmatched becomes UNKNOWN (-100), with the
     * throwable's toString as its message.
     */
    static ApiException from(Throwable t) {
        if (t instanceof ApiException) {
            return (ApiException) t;
        }
        if (t instanceof HttpException) {
            return new ApiException(ApiErrorCode.HTTP_ERROR, "HTTP " + ((HttpException) t).code(), t);
        }
        if (t instanceof IOException) {
            return new ApiException(ApiErrorCode.NETWORK_ERROR, t.getMessage(), t);
        }
        if (t instanceof JsonParseException || t instanceof IllegalStateException) {
            return new ApiException(ApiErrorCode.PARSE_ERROR, t.getMessage(), t);
        }
        return new ApiException(ApiErrorCode.UNKNOWN, String.valueOf(t), t);
    }

    @Override
    public String toString() {
        return "ApiException{code=" + errorCode + ", message=" + getMessage() + "}";
    }
}
