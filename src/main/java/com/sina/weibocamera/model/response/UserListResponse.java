/*
 * A page of users read from a users key, a likes key or both, plus the cursor.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.common.model.entity.User;

import java.util.List;

public class UserListResponse extends BaseListResponse {
    public List<User> users;
    public List<User> likes;

}
