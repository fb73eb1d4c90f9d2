/*
 * One page of comments plus the inherited next_cursor, made Serializable unlike several sibling
 * responses.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.entity.Comment;

import java.io.Serializable;
import java.util.List;

public class CommentListResponse extends BaseListResponse implements Serializable {
    public List<Comment> comments;
}
