package com.sina.weibocamera.manager.push2;

import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.DataResponse;
import com.sina.weibocamera.common.network.request.ResultResponse;
import com.sina.weibocamera.model.entity.Advertise;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.NoticeNumbers;
import com.sina.weibocamera.model.entity.SearchUsers;
import com.sina.weibocamera.model.entity.StickerBubble;
import com.sina.weibocamera.model.entity.Video;
import com.sina.weibocamera.model.entity.story.Story;
import com.sina.weibocamera.model.entity.story.StoryCommentList;
import com.sina.weibocamera.model.response.CommentListResponse;
import com.sina.weibocamera.model.response.NoticeListResponse;
import com.sina.weibocamera.model.response.PrivacyResponse;
import com.sina.weibocamera.model.response.PushListResponse;
import com.sina.weibocamera.model.response.StoryResponse;
import com.sina.weibocamera.model.response.TimelineResponse;
import com.sina.weibocamera.model.response.TopicListResponse;
import com.sina.weibocamera.model.response.TopicResponse;
import com.sina.weibocamera.model.response.UserBlackList;
import com.sina.weibocamera.model.response.UserListResponse;
import com.sina.weibocamera.model.response.UserShowResponse;

import f.c.f_2;
import f.c.t;
import f.c.u;
import f.c.x;

import io.a.d_2;

import java.util.List;
import java.util.Map;

/**
 * Built once by ApiHolder and reached through ApiHolder.getService(). Three reply wrappers appear:
 * ResultResponse for the story and video paths, DataResponse for typed payloads, and ApiResponse
 * where no payload type is named.
 */
public interface CameraApiService {

    @f_2(a = "notice/news")
    d_2<DataResponse<NoticeNumbers>> getNoticeNumbers();

    @f_2(a = "ads/list")
    d_2<DataResponse<List<Advertise>>> getAds(@t(a = "type") int adType);

    /**
     * tid is an int here and in topic/videos, whose cursor is a String; the other listing calls
     * take long cursors.
     */
    @f_2(a = "topic/detail")
    d_2<DataResponse<TopicResponse>> getTopicDetail(@t(a = "tid") int tid, @t(a = "count") int count);

    //获取更多topic 视频数据
    @f_2(a = "topic/videos")
    d_2<DataResponse<TopicResponse>> getTopicVideos(@t(a = "tid") int tid, @t(a = "cursor") String cursor, @t(a = "count") int count);

    @f_2(a = "comment/destroy")
    d_2<ApiResponse> destroyComment(@t(a = "cid") long cid);

    @f_2(a = "block/list")
    d_2<DataResponse<UserBlackList>> getBlockList(
            @t(a = "cursor") long cursor,
            @t(a = "count") int count
    );

    /**
     * reset is sent as an int, not a boolean; the caller picks the value.
     */
    @f_2(a = "status/timeline/recommend")
    d_2<DataResponse<TimelineResponse>> getRecommendTimeline(
            @t(a = "cursor") long cursor,
            @t(a = "count") int count,
            @t(a = "reset") int reset);

    /**
     * comment/list and comment/hotlist take the same parameters and return the same
     * CommentListResponse type.
     */
    @f_2(a = "comment/list")
    d_2<DataResponse<CommentListResponse>> getCommentList(
            @t(a = "mid") long mid,
            @t(a = "cursor") long cursor,
            @t(a = "count") int count
    );

    /**
     * cid is a boxed Long, so callers may pass null here, while mid stays a primitive long.
     */
    @f_2(a = "comment/create")
    d_2<ApiResponse> createComment(
            @t(a = "mid") long mid,
            @t(a = "cid") Long cid,
            @t(a = "comment") String comment
    );

    /**
     * ouid is a String for the block calls but a long for the friendships calls, so callers must
     * convert to match each signature.
     */
    @f_2(a = "block/destroy")
    d_2<ApiResponse> destroyBlock(
            @t(a = "ouid") String ouid
    );

    @f_2(a = "story/detail")
    d_2<ResultResponse<Story>> getStoryDetail(
            @t(a = "story_id") String storyId,
            @t(a = "type") int showType
    );

    @f_2(a = "search/user")
    d_2<DataResponse<SearchUsers>> searchUsers(
            @t(a = "keyword") String keyword,
            @t(a = "cursor") long cursor,
            @t(a = "count") int count
    );

    @f_2(a = "setting/feedback")
    d_2<ApiResponse> sendFeedback(
            @t(a = "content") String content,
            @t(a = "model") String model
    );

    /**
     * The only method whose f_2 has no path string; url, headers and query all come from the
     * caller.
     */
    @f_2
    d_2<ApiResponse> fetchUrl(
            @x String url,
            @f.c.j java.util.Map<String, String> headers,
            @u java.util.Map<String, String> queryMap
    );

    /**
     * Whole-map parameters, as in status/repost and story/report, leave key names and values
     * entirely to the caller.
     */
    @f_2(a = "user/show")
    d_2<DataResponse<UserShowResponse>> getUserShow(
            @u java.util.Map<String, String> params);

    @f_2(a = "setting/privacy/get")
    d_2<DataResponse<PrivacyResponse>> getPrivacySetting();

    @f_2(a = "friendships/create")
    d_2<ApiResponse> createFriendship(
            @t(a = "ouid") long ouid
    );

    @f_2(a = "push/list")
    d_2<DataResponse<PushListResponse>> getPushList(
            @t(a = "cursor") long cursor,
            @t(a = "count") int count
    );

    @f_2(a = "comment/hotlist")
    d_2<DataResponse<CommentListResponse>> getHotComments(
            @t(a = "mid") long mid,
            @t(a = "cursor") long cursor,
            @t(a = "count") int count
    );

    @f_2(a = "block/create")
    d_2<ApiResponse> createBlock(
            @t(a = "ouid") String ouid
    );

    @f_2(a = "story/comment")
    d_2<ResultResponse<StoryCommentList>> getStoryComments(
            @t(a = "segment_id") String segment_id,
            @t(a = "cursor") long cursor,
            @t(a = "count") int count
    );

    /**
     * mid and objectId are Strings here, whereas mid is a long in the status, comment and like
     * calls.
     */
    @f_2(a = "video/get")
    d_2<ResultResponse<Video>> getVideo(
            @t(a = "mid") String mid,
            @t(a = "object_id") String objectId
    );

    @f_2(a = "status/repost")
    d_2<ApiResponse> repostStatus(
            @u java.util.Map<String, String> params);//转发

    @f_2(a = "stickers/bubble")
    d_2<DataResponse<List<StickerBubble>>> getStickerBubbles();

    @f_2(a = "friendships/destroy")
    d_2<ApiResponse> destroyFriendship(
            @t(a = "ouid") long ouid
    );

    @f_2(a = "notice/list")
    d_2<DataResponse<NoticeListResponse>> getNoticeList(
            @t(a = "cursor") long cursor,
            @t(a = "count") int count
    );

    @f_2(a = "friendships/followers")
    d_2<DataResponse<UserListResponse>> getFollowers(
            @t(a = "ouid") long ouid,
            @t(a = "cursor") long cursor,
            @t(a = "count") int count
    );

    /**
     * The flag is passed as a String, not a boolean, and the caller supplies its exact text.
     */
    @f_2(a = "setting/privacy/set")
    d_2<ApiResponse> setPrivacySetting(
            @t(a = "is_allow_comment") String isAllowComment
    );

    @f_2(a = "story/report")
    d_2<ApiResponse> reportStory(
            @u java.util.Map<String, String> params
    );

    @f_2(a = "story/list")
    d_2<DataResponse<StoryResponse>> getStoryList();

    @f_2(a = "like/create")
    d_2<ApiResponse> createLike(
            @t(a = "mid") long mid
    );

    @f_2(a = "status/timeline/friend")
    d_2<DataResponse<TimelineResponse>> getFriendTimeline(
            @t(a = "cursor") long cursor,
            @t(a = "count") int count
    );

    @f_2(a = "friendships/friends")
    d_2<DataResponse<UserListResponse>> getFriends(
            @t(a = "ouid") long ouid,
            @t(a = "cursor") long cursor,
            @t(a = "count") int count
    );

    @f_2(a = "like/destroy")
    d_2<ApiResponse> destroyLike(
            @t(a = "mid") long mid
    );

    @f_2(a = "topic/list")
    d_2<DataResponse<TopicListResponse>> getTopicList(
            @t(a = "cursor") long cursor,
            @t(a = "count") int count);

    @f_2(a = "like/list")
    d_2<DataResponse<UserListResponse>> getLikeList(
            @t(a = "mid") long mid,
            @t(a = "cursor") long cursor,
            @t(a = "count") int count
    );

    @f_2(a = "notice/destroy")
    d_2<ApiResponse> destroyNotice(
            @t(a = "msgid") long msgid
    );

    @f_2(a = "status/accuse")
    d_2<ApiResponse> accuseStatus(
            @t(a = "mid") long mid
    );

    //删除statusid为xxx的微拍
    @f_2(a = "status/destroy")
    d_2<ApiResponse> destroyStatus(
            @t(a = "mid") long mid
    );

    //单独获取feed
    @f_2(a = "status/show")
    d_2<DataResponse<Feed>> getStatus(
            @t(a = "mid") long mid
    );
}
