package com.sina.weibocamera.model.entity.story;

import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.model.response.BaseListResponse;

import java.io.Serializable;
import java.util.List;

/**
 * One page of story/comment, the comments on a story segment.
 */
public class StoryCommentList extends BaseListResponse implements Serializable {

    private static final long serialVersionUID = 0L;

    public List<Comment> comments;
}
