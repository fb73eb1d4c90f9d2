/*
 * Publishes a local video as a post in three stages. First an init request registers the whole
 * file and gets back a file token and a section size. Then the file is split into chunks and each
 * chunk is uploaded with its offset. When a section reply carries an object id, the effects and
 * beauty settings are reported. The singleton's fields and the static PublishFlag carry state
 * between the asynchronous callbacks. PublishFlag.isPublished blocks a second publish until
 * success or onUploadFailed clears it, and progressPercent grows through addProgress.
 */
package com.sina.weibocamera.camerakit.manager.publish;

import android.app.Activity;
import android.text.TextUtils;

import com.sina.weibocamera.camerakit.manager.api.CameraKitManager;
import com.sina.weibocamera.camerakit.model.event.PublishEvent;
import com.sina.weibocamera.camerakit.model.event.UploadEvent;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.network.request.HostConfig;
import com.sina.weibocamera.common.network.request.HttpParam;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.FileOperations;
import com.sina.weibocamera.common.utils.HashUtil;
import com.sina.weibocamera.common.utils.LogUtils;
import com.sina.weibocamera.common.view.dialog.ConfirmDialog;
import com.weibo.image.core.extra.render.GridRender;
import com.weibo.image.core.extra.render.LightedEdgeRender;
import com.weibo.image.core.extra.render.MirrorRender;
import com.weibo.image.core.extra.render.ShakeRender;
import com.weibo.image.core.extra.render.SoulRender;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.render.SobelEdgeDetectionRender;
import com.weibo.image.engine.filter.graph.FilterGraph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 视频发布
 */

public class VideoPublisher {
    /**
     * Created eagerly, so every caller of getInstance shares the same chunk list, path and event.
     */
    private static VideoPublisher instance = new VideoPublisher();
    /**
     * Holds every chunk of the current file in memory from the read until success or failure
     * clears it. uploadSections also clears it before filling it.
     */
    private ArrayList<byte[]> frameChunks = new ArrayList<>();
    /**
     * uploadPath and publishEvent are set when an upload starts and read later by the callbacks
     * when posting events, so a new publish replaces them.
     */
    private String uploadPath;
    private PublishEvent publishEvent;

    private VideoPublisher() {

    }

    public static VideoPublisher getInstance() {
        return instance;
    }

    /**
     * Each outcome is reported as an UploadEvent on the event bus rather than returned. The order
     * of checks is: missing file posts FAILED, then login is required, then a running upload posts
     * HAD_PUBLISHING, and otherwise an upload starts.
     */
    public void publish(String path, PublishEvent event, Activity activity) {
        if (!FileOperations.fileExists(path)) {
            // A running upload keeps its flag and progress.
            if (!PublishFlag.isPublished) {
                PublishFlag.progressPercent = 0;
            }
            EventBusUtils.post(new UploadEvent(UploadEvent.STATE_FAILED, path, event, false));
        } else if (!UserSession.isLoggedIn()) {
            // The retry runs once the dialog is gone; cancel and failure never publish.
            ConfirmDialog.signInThen(activity, () -> publish(path, event, activity));
        } else {
            // While one upload is running, a second call only posts HAD_PUBLISHING and leaves the
            // running upload's path and event untouched.
            if (PublishFlag.isPublished) {
                EventBusUtils.post(new UploadEvent(UploadEvent.STATE_HAD_PUBLISHING, path, event, false));
            } else {
                //开始发布视频，先防止重复发布
                PublishFlag.isPublished = true;
                // The flag was set just above, before any network work begins, so a call arriving
                // during the hash or the init request is turned away.
                PublishFlag.progressPercent = 0;
                publishEvent = event;
                EventBusUtils.post(new UploadEvent(UploadEvent.STATE_START, path, event, false));
                uploadPath = path;
                File file = new File(uploadPath);
                String check = HashUtil.getFileHash(file);
                // Splits the topic string on commas, skips empty and repeated entries, and puts
                // the message after them. For example, topic "cat,,dog,cat" with message "hi"
                // gives "#cat# #dog# hi".
                StringBuilder topic = new StringBuilder();
                if (!TextUtils.isEmpty(event.topic)) {
                    String[] topics = event.topic.split(",");
                    if (topics.length > 0) {
                        List<String> topicList = new ArrayList<>();
                        for (String t : topics) {
                            if (!TextUtils.isEmpty(t)) {
                                if (!topicList.contains(t)) {
                                    topicList.add(t);
                                    topic.append("#").append(t).append("# ");
                                }
                            }
                        }
                    }
                }
                topic.append(event.message);
                String msg = topic.toString();
                // An empty result uses a default status text, so status_text is never sent empty.
                startUpload(file, check, TextUtils.isEmpty(msg) ? "分享视频" : msg);
            }
        }
    }

    /**
     * Sends the file name, length and whole-file hash with the status text to get an upload token.
     * Only a reply with a non-empty fileToken and a positive sectionSize moves on to the section
     * upload; any other reply, or an error, goes to onUploadFailed.
     */
    private void startUpload(File file, String check, String status) {
        HttpParam httpParam = new HttpParam();
        httpParam.put("source", "YOUR_APP_KEY");
        httpParam.put("name", file.getName());
        httpParam.put("length", file.length());
        httpParam.put("check", check);
        httpParam.put("client", "android");
        httpParam.put("callback", HostConfig.getUploadCallback());
        httpParam.put("status_text", status);
        httpParam.put("status_visible", 0);
        httpParam.put("access_token", UserSession.getAccessToken());
        CameraKitManager.getUploadService().initUpload(httpParam)
                .compose(RxSchedulers.applySchedulers()).subscribe(new Consumer<UploadInitResult>() {
            @Override
            public void accept(UploadInitResult result) throws Exception {
                if (!TextUtils.isEmpty(result.fileToken) && result.sectionSize > 0) {
                    // sectionSize is multiplied by 1024 to get the chunk size in bytes, so a
                    // sectionSize of 1024 gives 1,048,576-byte chunks.
                    uploadSections(file, result.fileToken, result.sectionSize * 1024);
                } else {
                    onUploadFailed();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                onUploadFailed();
            }
        });
    }

    /**
     * Reads the whole file into frameChunks before sending anything, so a read error fails the
     * publish with no section request made.
     */
    private void uploadSections(File file, String token, int chunkSize) {
        addProgress(10);
        long fileSize = file.length();
        //计算需要分多少块上传
        int num = (int) Math.ceil(fileSize * 1.0 / chunkSize);
        frameChunks.clear();
        boolean isReadSuccess = true;
        InputStream in;
        try {
            in = new FileInputStream(file);
            for (int i = 0; i < num; i++) {
                long size = fileSize - i * chunkSize;
                if (size < 0) {
                    size = -size;
                }
                // Each chunk takes the bytes left or chunkSize, whichever is smaller. With the
                // example above the chunk sizes are 1,048,576, 1,048,576 and 402,848.
                size = size >= chunkSize ? chunkSize : size;
                byte[] buffer = new byte[(int)size];
                in.read(buffer);
                frameChunks.add(buffer);
            }
            in.close();
        } catch (FileNotFoundException e) {
            LogUtils.e("WbVideoPublisher", e);
            isReadSuccess = false;
        } catch (IOException e) {
            LogUtils.e("WbVideoPublisher", e);
            isReadSuccess = false;
        }
        if (isReadSuccess) {
            addProgress(15);
            //开始上传
            for (int i = 0; i < num; i++) {
                byte[] buffer = frameChunks.get(i);
                uploadSection(buffer, i * chunkSize, token, num);
            }
        } else {
            onUploadFailed();
        }
    }

    /**
     * Each section adds 85/(3n) percent of progress when it is sent and 170/(3n) percent when it
     * succeeds, where n is the section count. With n = 4 that is about 7.08 and 14.17.
     */
    private void uploadSection(byte[] bytes, long startLoc, String token, final long totalSection) {
        addProgress(85.0f / (3 * totalSection));
        String check = HashUtil.getBytesHash(bytes);
        HttpParam httpParam = new HttpParam();
        httpParam.put("source", "YOUR_APP_KEY");
        httpParam.put("filetoken", token);
        httpParam.put("sectioncheck", check);
        httpParam.put("startloc", startLoc);
        httpParam.put("client", "android");
        httpParam.put("access_token", UserSession.getAccessToken());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
        CameraKitManager.getUploadService().uploadSection(httpParam, requestBody)
                .compose(RxSchedulers.applySchedulers()).subscribe(new Consumer<SectionResult>() {
            @Override
            public void accept(SectionResult response) throws Exception {
                // A reply fails the publish only when it is both unsuccessful and without an
                // objectId. A reply that carries an objectId is taken as success even if succeeded
                // is false.
                if (!response.succeeded && TextUtils.isEmpty(response.objectId)) {
                    onUploadFailed();
                } else {
                    addProgress(170.0f / (3 * totalSection));
                    // Only the reply that carries the objectId finishes the publish. It clears the
                    // flag and the chunks, fills progress, reports the video info and posts
                    // SUCCESS.
                    if (!TextUtils.isEmpty(response.objectId)) {
                        //视频上传成功
                        PublishFlag.isPublished = false;
                        frameChunks.clear();
                        addProgress(100);
                        submitVideoInfo(response.mid, response.objectId);
                        EventBusUtils.post(new UploadEvent(UploadEvent.STATE_SUCCESS, uploadPath, publishEvent, false));
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                onUploadFailed();
            }
        });
    }

    /**
     * Synchronized so that increments from several callbacks are not lost. The clamp keeps
     * progressPercent at or below 100, even though the start, section and completion steps can add
     * up to more.
     */
    private synchronized void addProgress(float addValue) {
        PublishFlag.progressPercent += addValue;
        PublishFlag.progressPercent = PublishFlag.progressPercent > 100 ? 100
                : PublishFlag.progressPercent;
    }

    /**
     * Reports which effects and beauty settings the published video used, keyed by its mid and
     * object id. When publishEvent is null, only mid and object_id are sent.
     */
    private void submitVideoInfo(String mid, String objectID) {
        HttpParam httpParam = new HttpParam();
        httpParam.put("mid", mid);
        httpParam.put("object_id", objectID);
        //特效数据
        if (publishEvent != null) {
            httpParam.put("type", 1);
            StringBuilder effects = new StringBuilder();// 特效名称
            boolean isLightedEdge = false; //用做标记，防止重复记录
            boolean isSobelEdge = false;
            boolean isGrid = false;
            boolean isShake = false;
            boolean isSoul = false;
            boolean isMirror = false;
            // Each render class found in any node's filters adds its code once, in the order of
            // first appearance. The boolean flags suppress repeats, and renders of other classes
            // are ignored.
            for (FilterGraph.FilterGraphNode node : publishEvent.sequences) {
                List<Filter> filters = node.filters;
                for (Filter filter : filters) {
                    BasicRender render = filter.getAdjuster().getRender();
                    if (render instanceof LightedEdgeRender) {
                        if (!isLightedEdge) {
                            effects.append("5");
                            effects.append(",");
                            isLightedEdge = true;
                        }
                    } else if (render instanceof SobelEdgeDetectionRender) {
                        if (!isSobelEdge) {
                            effects.append("3");
                            effects.append(",");
                            isSobelEdge = true;
                        }
                    } else if (render instanceof GridRender) {
                        if (!isGrid) {
                            effects.append("2");
                            effects.append(",");
                            isGrid = true;
                        }
                    } else if (render instanceof ShakeRender) {
                        if (!isShake) {
                            effects.append("4");
                            effects.append(",");
                            isShake = true;
                        }
                    } else if (render instanceof SoulRender) {
                        if (!isSoul) {
                            effects.append("1");
                            effects.append(",");
                            isSoul = true;
                        }
                    } else if (render instanceof MirrorRender) {
                        if (!isMirror) {
                            effects.append("6");
                            effects.append(",");
                            isMirror = true;
                        }
                    }
                }
            }
            if (publishEvent.reverse) { //倒序
                effects.append("7");
                effects.append(",");
            }
            // Drops the trailing comma. For example, Soul, then Grid, then Soul again, with
            // reverse set, gives "1,2,7,", which becomes "1,2,7". With nothing found, an empty
            // string is sent.
            if (effects.toString().length() > 0) {
                effects.deleteCharAt(effects.toString().length() - 1);
            }
            httpParam.put("effects", effects.toString());
            StringBuilder beauties = new StringBuilder();// 美化功能名称
            // Each non-zero level adds its code in a fixed order. For example, only whiteLevel and
            // faceLevel set gives "2,5".
            if (publishEvent.filterId != 0) { //滤镜
                beauties.append("1");
                beauties.append(",");
            }
            if (publishEvent.whiteLevel != 0) { //美白
                beauties.append("2");
                beauties.append(",");
            }
            if (publishEvent.skinLevel != 0) { //磨皮
                beauties.append("3");
                beauties.append(",");
            }
            if (publishEvent.eyesLevel != 0) { //大眼
                beauties.append("4");
                beauties.append(",");
            }
            if (publishEvent.faceLevel != 0) { //瘦脸
                beauties.append("5");
                beauties.append(",");
            }
            if (beauties.toString().length() > 0) {
                beauties.deleteCharAt(beauties.toString().length() - 1);
            }
            httpParam.put("beauties", beauties.toString());
            httpParam.put("musics", publishEvent.musicId);
        }
        // Called only after the video upload has succeeded. Its result is handled by
        // ResultSubscriber.create() and does not change the published state.
        CameraKitManager.getVideoService().reportVideoInfo(httpParam).compose(RxSchedulers.applySchedulers()).subscribe(ResultSubscriber.create());
    }

    /**
     * Clearing the flag here is what allows the next publish call to start. uploadPath and
     * publishEvent are left as they are.
     */
    private void onUploadFailed() {
        EventBusUtils.post(new UploadEvent(UploadEvent.STATE_FAILED, uploadPath, publishEvent, false));
        frameChunks.clear();
        PublishFlag.isPublished = false;
    }
}
