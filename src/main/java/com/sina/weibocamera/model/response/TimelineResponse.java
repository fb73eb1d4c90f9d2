/*
 * One page of timeline feeds under the statuses key, Serializable, with the inherited cursor.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.entity.Feed;

import java.io.Serializable;
import java.util.List;

public class TimelineResponse extends BaseListResponse implements Serializable {
    public List<Feed> statuses;
}
