package com.sina.weibocamera.common.network.request;

/**
 * Error codes carried by ApiException. Negative codes are raised on the client; positive ones
 * come from the server's "code" field.
 */
public final class ApiErrorCode {

    public static final int SUCCESS = 0;

    public static final int NETWORK_ERROR = -1;
    public static final int PARSE_ERROR = -2;
    public static final int HTTP_ERROR = -3;
    public static final int UNKNOWN = -100;

    /** The session is missing or no longer valid; the user must sign in again. */
    public static final int SESSION_EXPIRED = 1001;
    /** The asked-for item doesn't exist (any more), e.g. a deleted status. */
    public static final int NOT_FOUND = 1004;
    /** The same action was already done, e.g. a status reported twice. */
    public static final int DUPLICATE_OPERATION = 1005;

    private ApiErrorCode() {
    }
}
