/*
 * One page of notice messages, paged by the inherited next_cursor.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.entity.Message;

import java.util.List;

public class NoticeListResponse extends BaseListResponse {
    public List<Message> notices;
}
