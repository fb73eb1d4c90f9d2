/*
 * Declares the server endpoints as Retrofit interfaces and holds one instance of each. The static
 * initializer builds all three when the class is first used, so the getters have services from
 * then on. Calling init again replaces all three with services built from a fresh HostConfig
 * builder. Later getter calls get the new services, while references already handed out keep the
 * old ones. Api responses come wrapped in DataResponse, the upload calls return their result types
 * directly, and the report call returns an ApiResponse.
 */
package com.sina.weibocamera.camerakit.manager.api;

import com.sina.weibocamera.camerakit.manager.publish.SectionResult;
import com.sina.weibocamera.camerakit.manager.publish.UploadInitResult;
import com.sina.weibocamera.camerakit.model.entity.MusicStream;
import com.sina.weibocamera.camerakit.model.json.effect.JsonDynamicStickerList;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffectModel;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilterList;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicList;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicTagList;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.DataResponse;
import com.sina.weibocamera.common.network.request.HostConfig;

import java.util.Map;

import io.reactivex.Flowable;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The camera kit's server calls: effects, filters and music (Api), the chunked video upload
 * (UploadService) and the report of a published video (VideoService), all on HostConfig's host.
 */
public class CameraKitManager {

    public interface Api {
        /**
         * The paths are relative, so Retrofit resolves them against the base URL set by
         * HostConfig's builder.
         */
        @GET("camera/effect/list")
        Flowable<DataResponse<JsonDynamicStickerList>> getDynamicStickerList();

        @GET("camera/effect/show")
        Flowable<DataResponse<JsonEffectModel>> getDynamicSticker(@Query("id") long id);

        @GET("camera/filter/list")
        Flowable<DataResponse<JsonFilterList>> getFilterList();

        @GET("camera/music/tags")
        Flowable<DataResponse<JsonMusicTagList>> getMusicTagList(@Query("count") int count);

        /**
         * Pages through one tag's music: cursor says where the page starts and count how many
         * entries to return.
         */
        @GET("camera/music/list")
        Flowable<DataResponse<JsonMusicList>> getMusicList(@Query("tag") String tag, @Query("cursor") int cursor,
                                                           @Query("count") int count);

        @GET("camera/music/search")
        Flowable<DataResponse<JsonMusicList>> searchMusic(@Query("q") String keyword);

        @GET("camera/music/stream")
        Flowable<DataResponse<MusicStream>> getMusicStream(@Query("id") String musicId);
    }

    public interface UploadService {
        /**
         * With FormUrlEncoded, each entry of the FieldMap is sent as a form field in the request
         * body.
         */
        @FormUrlEncoded
        @POST("camera/upload/init")
        Flowable<UploadInitResult> initUpload(@FieldMap Map<String, String> params);

        /**
         * The section's bytes fill the body, so its parameters travel in the query string instead
         * of as form fields.
         */
        @POST("camera/upload/section")
        Flowable<SectionResult> uploadSection(@QueryMap Map<String, String> params, @Body RequestBody section);
    }

    public interface VideoService {
        @FormUrlEncoded
        @POST("camera/video/report")
        Flowable<ApiResponse> reportVideoInfo(@FieldMap Map<String, String> params);
    }

    private static Api api;
    private static UploadService uploadService;
    private static VideoService videoService;

    static {
        init();
    }

    /**
     * Builds the services on the current host; call again after the host changes.
     */
    public static synchronized void init() {
        // One Retrofit instance backs all three services, so they always share the same host and
        // client settings.
        Retrofit retrofit = HostConfig.newBuilder().build();
        api = retrofit.create(Api.class);
        uploadService = retrofit.create(UploadService.class);
        videoService = retrofit.create(VideoService.class);
    }

    public static Api getApi() {
        return api;
    }

    public static UploadService getUploadService() {
        return uploadService;
    }

    public static VideoService getVideoService() {
        return videoService;
    }
}
