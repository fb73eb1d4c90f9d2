package com.sina.weibocamera.model.response;

import com.sina.weibocamera.model.entity.story.StoryItemModel;

import java.util.List;

/**
 * story/list: the signed-in user's own story, the stories of followed users and the hot ones.
 */
public class StoryResponse {

    public StoryItemModel self;

    public List<StoryItemModel> follow;

    public List<StoryItemModel> hot;
}
