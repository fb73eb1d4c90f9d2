/*
 * A topic with its feeds, where next_cursor is a String and the class does not extend
 * BaseListResponse, so hasMore is not available here.
 */
package com.sina.weibocamera.model.response;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Topic;

import java.util.List;

public class TopicResponse {
    public Topic topic;
    public List<Feed> statuses;
    @SerializedName("next_cursor")
    public String nextCursor;
}
