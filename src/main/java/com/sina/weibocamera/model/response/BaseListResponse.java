/*
 * Base for cursor-paged list responses, where a next_cursor of 0 means there are no more pages.
 */
package com.sina.weibocamera.model.response;

import com.google.gson.annotations.SerializedName;

public class BaseListResponse {
    @SerializedName("next_cursor")
    public long nextCursor;

    public boolean hasMore() {
        return 0 != nextCursor;
    }
}
