/*
 * One page of push messages, paged by the inherited next_cursor.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.entity.Message;

import java.util.List;

public class PushListResponse extends BaseListResponse {
    public List<Message> push;
}
