package com.sina.weibocamera.model.event;

import com.sina.weibocamera.common.model.entity.User;

/**
 * Posted after the follow state of user changed; user.isFollowing() holds the new state.
 * fromProfile tells whether the change was made on the user's profile page.
 */
public class FollowEvent {
    public User user;
    public boolean fromProfile;

    public FollowEvent(User user) {
        this(user, true);
    }

    public FollowEvent(User user, boolean fromProfile) {
        this.user = user;
        this.fromProfile = fromProfile;
    }
}
