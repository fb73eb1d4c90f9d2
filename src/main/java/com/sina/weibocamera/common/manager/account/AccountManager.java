package com.sina.weibocamera.common.manager.account;

import com.sina.weibocamera.common.manager.api.ApiGenerator;
import com.sina.weibocamera.common.network.request.ApiResponse;

import io.reactivex.Flowable;

/**
 * Account calls on the server.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ends the current session on the server; the caller clears the local session on success.
     */
    public Flowable<ApiResponse> logout() {
        return ApiGenerator.getService().logout();
    }
}
