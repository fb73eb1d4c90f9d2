package com.sina.weibocamera.model.event;

/**
 * Posted when MainFragment switches between the home page and the profile page.
 */
public class MainFragmentPageChangedEvent {
    public boolean isProfilePage;

    public MainFragmentPageChangedEvent(boolean isProfilePage) {
        this.isProfilePage = isProfilePage;
    }
}
