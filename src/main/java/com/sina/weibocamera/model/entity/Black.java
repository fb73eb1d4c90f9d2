/*
 * Pairs a user with a created_at string; isBlocked starts as true.
 */
package com.sina.weibocamera.model.entity;

import com.sina.weibocamera.common.model.entity.User;

public class Black {
    public User user;
    public String created_at;

    public boolean isBlocked = true;
}
