package com.sina.weibocamera.ui.view.video;

/**
 * States of a VideoPlayer, in the order a play normally passes through them.
 */
public enum PlayerState {
    IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR, END
}
