/*
 * One page of topics, paged by the inherited next_cursor.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.entity.Topic;

import java.util.List;

public class TopicListResponse extends BaseListResponse {
    public List<Topic> topics;
}
