package com.sina.weibocamera.common.model.event;

/**
 * Posted on EventBus when the user signs in or out.
 */
public class LoginEvent {
    public enum LoginState {
        LOGIN_SUCCEED, LOGOUT
    }

    public final LoginState state;

    public LoginEvent(LoginState state) {
        this.state = state;
    }
}
