package com.sina.weibocamera.model.entity;

import com.sina.weibocamera.common.model.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search/user; next_cursor 0 means there is no further page.
 */
public class SearchUsers {

    public long next_cursor;

    public List<User> users;

    /**
     * Never null.
     */
    public List<User> getUsers() {
        return users != null ? users : new ArrayList<>();
    }

    public boolean haveNextPage() {
        return next_cursor != 0;
    }
}
