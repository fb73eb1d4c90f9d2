/*
 * Declares the app's server endpoints as a Retrofit interface that ApiHolder turns into a usable
 * instance. Every method is an HTTP GET, including those that create, delete or report. Each
 * returns an RxJava Flowable, so a request is made only when the Flowable is subscribed. Results
 * come in three wrappers: DataResponse and ResultResponse carry a typed payload, and ApiResponse
 * is used where the caller only needs success or failure. Paths are relative to the base URL that
 * ApiHolder configures.
 */
package com.sina.weibocamera.manager.api;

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

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.List;
import java.util.Map;

public interface CameraApiService {

    @GET("notice/news")
    Flowable<DataResponse<NoticeNumbers>> getNoticeNumbers();

    /**
     * adType is sent as the type query parameter, and the payload is a list of ads.
     */
    @GET("ads/list")
    Flowable<DataResponse<List<Advertise>>> getAds(@Query("type") int adType);

    /**
     * Returns the opening page of a topic. Later pages come from getTopicVideos, whose cursor is a
     * String, while most other paged calls here take a long cursor.
     */
    @GET("topic/detail")
    Flowable<DataResponse<TopicResponse>> getTopicDetail(@Query("tid") int tid, @Query("count") int count);

    //获取更多topic 视频数据
    @GET("topic/videos")
    Flowable<DataResponse<TopicResponse>> getTopicVideos(@Query("tid") int tid, @Query("cursor") String cursor, @Query("count") int count);

    @GET("comment/destroy")
    Flowable<ApiResponse> destroyComment(@Query("cid") long cid);

    /**
     * Paged list with cursor and count as query parameters; the other list endpoints below use the
     * same cursor and count pairing.
     */
    @GET("block/list")
    Flowable<DataResponse<UserBlackList>> getBlockList(
            @Query("cursor") long cursor,
            @Query("count") int count
    );

    /**
     * reset is sent as a plain int query value next to the paging pair.
     */
    @GET("status/timeline/recommend")
    Flowable<DataResponse<TimelineResponse>> getRecommendTimeline(
            @Query("cursor") long cursor,
            @Query("count") int count,
            @Query("reset") int reset);

    @GET("comment/list")
    Flowable<DataResponse<CommentListResponse>> getCommentList(
            @Query("mid") long mid,
            @Query("cursor") long cursor,
            @Query("count") int count
    );

    @GET("comment/create")
    Flowable<ApiResponse> createComment(
            @Query("mid") long mid,
            @Query("cid") Long cid,
            @Query("comment") String comment
    );

    @GET("block/destroy")
    Flowable<ApiResponse> destroyBlock(
            @Query("ouid") String ouid
    );

    /**
     * Story endpoints take String ids and wrap results in ResultResponse instead of DataResponse.
     */
    @GET("story/detail")
    Flowable<ResultResponse<Story>> getStoryDetail(
            @Query("story_id") String storyId,
            @Query("type") int showType
    );

    @GET("search/user")
    Flowable<DataResponse<SearchUsers>> searchUsers(
            @Query("keyword") String keyword,
            @Query("cursor") long cursor,
            @Query("count") int count
    );

    /**
     * Both the feedback text and the model string go into the query string, which Retrofit
     * URL-encodes.
     */
    @GET("setting/feedback")
    Flowable<ApiResponse> sendFeedback(
            @Query("content") String content,
            @Query("model") String model
    );

    /**
     * The only method whose GET has no path string; url, headers and query all come from the
     * caller.
     */
    @GET
    Flowable<ApiResponse> fetchUrl(
            @Url String url,
            @HeaderMap java.util.Map<String, String> headers,
            @QueryMap java.util.Map<String, String> queryMap
    );

    /**
     * Every entry of params is sent as a query parameter, so the caller decides which keys the
     * request carries; repostStatus and reportStory work the same way.
     */
    @GET("user/show")
    Flowable<DataResponse<UserShowResponse>> getUserShow(
            @QueryMap java.util.Map<String, String> params);

    @GET("setting/privacy/get")
    Flowable<DataResponse<PrivacyResponse>> getPrivacySetting();

    /**
     * ouid is a long for the friendship endpoints, while the block endpoints take it as a String.
     */
    @GET("friendships/create")
    Flowable<ApiResponse> createFriendship(
            @Query("ouid") long ouid
    );

    @GET("push/list")
    Flowable<DataResponse<PushListResponse>> getPushList(
            @Query("cursor") long cursor,
            @Query("count") int count
    );

    @GET("comment/hotlist")
    Flowable<DataResponse<CommentListResponse>> getHotComments(
            @Query("mid") long mid,
            @Query("cursor") long cursor,
            @Query("count") int count
    );

    @GET("block/create")
    Flowable<ApiResponse> createBlock(
            @Query("ouid") String ouid
    );

    @GET("story/comment")
    Flowable<ResultResponse<StoryCommentList>> getStoryComments(
            @Query("segment_id") String segment_id,
            @Query("cursor") long cursor,
            @Query("count") int count
    );

    /**
     * Both ids are Strings here, while most status calls identify a status by a long mid.
     */
    @GET("video/get")
    Flowable<ResultResponse<Video>> getVideo(
            @Query("mid") String mid,
            @Query("object_id") String objectId
    );

    @GET("status/repost")
    Flowable<ApiResponse> repostStatus(
            @QueryMap java.util.Map<String, String> params);//转发

    @GET("stickers/bubble")
    Flowable<DataResponse<List<StickerBubble>>> getStickerBubbles();

    @GET("friendships/destroy")
    Flowable<ApiResponse> destroyFriendship(
            @Query("ouid") long ouid
    );

    @GET("notice/list")
    Flowable<DataResponse<NoticeListResponse>> getNoticeList(
            @Query("cursor") long cursor,
            @Query("count") int count
    );

    @GET("friendships/followers")
    Flowable<DataResponse<UserListResponse>> getFollowers(
            @Query("ouid") long ouid,
            @Query("cursor") long cursor,
            @Query("count") int count
    );

    /**
     * The allow-comment flag is sent as a String query value; the caller supplies its exact text.
     */
    @GET("setting/privacy/set")
    Flowable<ApiResponse> setPrivacySetting(
            @Query("is_allow_comment") String isAllowComment
    );

    @GET("story/report")
    Flowable<ApiResponse> reportStory(
            @QueryMap java.util.Map<String, String> params
    );

    /**
     * Takes no parameters and returns the whole story list in one DataResponse, with no cursor.
     */
    @GET("story/list")
    Flowable<DataResponse<StoryResponse>> getStoryList();

    @GET("like/create")
    Flowable<ApiResponse> createLike(
            @Query("mid") long mid
    );

    @GET("status/timeline/friend")
    Flowable<DataResponse<TimelineResponse>> getFriendTimeline(
            @Query("cursor") long cursor,
            @Query("count") int count
    );

    @GET("friendships/friends")
    Flowable<DataResponse<UserListResponse>> getFriends(
            @Query("ouid") long ouid,
            @Query("cursor") long cursor,
            @Query("count") int count
    );

    @GET("like/destroy")
    Flowable<ApiResponse> destroyLike(
            @Query("mid") long mid
    );

    @GET("topic/list")
    Flowable<DataResponse<TopicListResponse>> getTopicList(
            @Query("cursor") long cursor,
            @Query("count") int count);

    @GET("like/list")
    Flowable<DataResponse<UserListResponse>> getLikeList(
            @Query("mid") long mid,
            @Query("cursor") long cursor,
            @Query("count") int count
    );

    @GET("notice/destroy")
    Flowable<ApiResponse> destroyNotice(
            @Query("msgid") long msgid
    );

    /**
     * Reporting, deleting and fetching a single status all identify it by its long mid.
     */
    @GET("status/accuse")
    Flowable<ApiResponse> accuseStatus(
            @Query("mid") long mid
    );

    //删除statusid为xxx的微拍
    @GET("status/destroy")
    Flowable<ApiResponse> destroyStatus(
            @Query("mid") long mid
    );

    //单独获取feed
    @GET("status/show")
    Flowable<DataResponse<Feed>> getStatus(
            @Query("mid") long mid
    );
}
