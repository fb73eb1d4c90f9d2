/*
 * A user plus a page of feeds and the inherited paging cursor.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.model.entity.Feed;

import java.util.List;

public class UserShowResponse extends BaseListResponse {
    public User user;
    public List<Feed> statuses;
}
