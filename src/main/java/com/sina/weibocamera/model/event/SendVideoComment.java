/*
 * Pairs a feed with a flag telling the receiver whether a request still needs sending.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Feed;

public class SendVideoComment {
    public Feed mFeed;
    public boolean mNeedSendRequest;

    public SendVideoComment(Feed feed, boolean needSendRequest) {
        mFeed = feed;
        mNeedSendRequest = needSendRequest;
    }
}
