/*
 * Publishes a story: it checks the file, the login and the shared PublishFlag, then runs upload on
 * a worker thread. upload first asks the server for a file token and a section size. It then sends
 * the file section by section, each a blocking call, and updates PublishFlag.progressPercent after
 * each one. It reports the video when a section's answer carries an objectId. finish clears the
 * busy flag and posts the outcome, whether the upload returned true, returned false or threw.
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
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.FileOperations;
import com.sina.weibocamera.common.utils.HashUtil;
import com.sina.weibocamera.common.view.dialog.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import io.reactivex.Flowable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Publishes a video as a story segment: the same chunked upload as VideoPublisher, marked as a
 * story, with the sections sent one after another. Progress and results go out as UploadEvents
 * with isStory set.
 */
public class StoryPublisher {
    private static final StoryPublisher instance = new StoryPublisher();

    private StoryPublisher() {
    }

    public static StoryPublisher getInstance() {
        return instance;
    }

    /**
     * The checks run in order: a missing file fails at once. Without a login, the user is asked to
     * sign in and publish runs again from the top. A running upload yields STATE_HAD_PUBLISHING.
     * Otherwise the upload starts.
     */
    public void publish(String path, PublishEvent event, Activity activity) {
        if (!FileOperations.fileExists(path)) {
            EventBusUtils.post(new UploadEvent(UploadEvent.STATE_FAILED, path, event, true));
        } else if (!UserSession.isLoggedIn()) {
            ConfirmDialog.signInThen(activity, () -> publish(path, event, activity));
        } else if (PublishFlag.isPublished) {
            EventBusUtils.post(new UploadEvent(UploadEvent.STATE_HAD_PUBLISHING, path, event, true));
        } else {
            // The flag is set before the upload starts, so a publish call arriving meanwhile gets
            // STATE_HAD_PUBLISHING.
            PublishFlag.isPublished = true;
            PublishFlag.progressPercent = 0;
            EventBusUtils.post(new UploadEvent(UploadEvent.STATE_START, path, event, true));
            // A false result and a thrown exception both reach finish as a failure.
            Flowable.fromCallable(() -> upload(new File(path)))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(done -> finish(path, event, done), e -> finish(path, event, false));
        }
    }

    private void finish(String path, PublishEvent event, boolean done) {
        PublishFlag.isPublished = false;
        PublishFlag.progressPercent = done ? 100 : 0;
        EventBusUtils.post(new UploadEvent(done ? UploadEvent.STATE_SUCCESS : UploadEvent.STATE_FAILED, path, event, true));
    }

    /** Runs on a worker thread; true once the server has stored the whole file. */
    private boolean upload(File file) throws IOException {
        HttpParam init = new HttpParam();
        init.put("source", "YOUR_APP_KEY");
        init.put("name", file.getName());
        init.put("length", file.length());
        init.put("check", HashUtil.getFileHash(file));
        init.put("client", "android");
        init.put("callback", HostConfig.getUploadCallback());
        // story=1 marks the upload as a story segment.
        init.put("story", 1);
        init.put("access_token", UserSession.getAccessToken());
        UploadInitResult result = CameraKitManager.getUploadService().initUpload(init).blockingFirst();
        // Without a token or a positive section size no sections are sent. The check also keeps
        // chunkSize above zero, so the loop always advances.
        if (TextUtils.isEmpty(result.fileToken) || result.sectionSize <= 0) {
            return false;
        }
        // sectionSize is multiplied by 1024 as a long: 512 gives 524288-byte chunks. A
        // 1,200,000-byte file then goes out at offsets 0, 524288 and 1048576, and the last chunk
        // holds 151,424 bytes.
        long chunkSize = result.sectionSize * 1024L;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            for (long start = 0; start < file.length(); start += chunkSize) {
                byte[] chunk = new byte[(int) Math.min(chunkSize, file.length() - start)];
                in.seek(start);
                in.readFully(chunk);
                HttpParam params = new HttpParam();
                params.put("source", "YOUR_APP_KEY");
                params.put("filetoken", result.fileToken);
                params.put("sectioncheck", HashUtil.getBytesHash(chunk));
                params.put("startloc", start);
                params.put("client", "android");
                params.put("access_token", UserSession.getAccessToken());
                SectionResult section = CameraKitManager.getUploadService()
                        .uploadSection(params, RequestBody.create(MediaType.parse("video/mp4"), chunk)).blockingFirst();
                if (!section.succeeded) {
                    return false;
                }
                // After the first chunk of that example this gives 100 × 524288 / 1200000 ≈ 43.7.
                PublishFlag.progressPercent = Math.min(100f, 100f * (start + chunk.length) / file.length());
                // A non-empty objectId means the server has stored the whole file, so the video is
                // reported with type 6 and the loop ends. The report is waited for, but its answer
                // is not checked.
                if (!TextUtils.isEmpty(section.objectId)) {
                    HttpParam report = new HttpParam();
                    report.put("mid", section.mid);
                    report.put("object_id", section.objectId);
                    report.put("type", 6);
                    CameraKitManager.getVideoService().reportVideoInfo(report).blockingFirst();
                    return true;
                }
            }
        }
        // Reached when every section was accepted but none carried an objectId.
        return false;
    }
}
