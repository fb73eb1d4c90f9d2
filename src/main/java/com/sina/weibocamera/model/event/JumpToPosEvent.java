/*
 * Carries a list of feeds with a position, a page number and a cursor, all set once by the
 * constructor and exposed as public fields.
 */
package com.sina.weibocamera.model.event;

import com.sina.weibocamera.model.entity.Feed;

import java.util.List;

public class JumpToPosEvent {
    public int mPostion;
    public int mPage;
    public long mCursor;
    public List<Feed> mFeeds;

    public JumpToPosEvent(int postion, int page, long cursor, List<Feed> feeds) {
        this.mPostion = postion;
        this.mPage = page;
        this.mCursor = cursor;
        this.mFeeds = feeds;
    }
}
