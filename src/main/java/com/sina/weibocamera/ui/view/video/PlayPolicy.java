package com.sina.weibocamera.ui.view.video;

/**
 * Whether videos may play on mobile data. current is shared by every player and is set by the
 * mobile-data prompt in VideoPlayer.playWithNetworkCheck.
 */
public enum PlayPolicy {
    DEFAULT, MOBILE_ALLOWED, MOBILE_DENIED;

    public static PlayPolicy current = DEFAULT;
}
