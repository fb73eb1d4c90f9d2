package com.sina.weibocamera.camerakit.manager.publish;

import android.app.Activity;

import com.sina.weibocamera.camerakit.filter.VideoExporter;
import com.sina.weibocamera.camerakit.model.event.PublishEvent;
import com.sina.weibocamera.camerakit.model.event.UploadEvent;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the edit screen's PublishEvent, renders the video with its filters, effects, music and
 * text (VideoExporter), and hands the result to VideoPublisher, or to StoryPublisher for a story
 * (share type 6). start() registers it once; the applications call it.
 */
public class PublishManager {
    private static final PublishManager instance = new PublishManager();
    private boolean started;

    private PublishManager() {
    }

    public static synchronized void start() {
        if (!instance.started) {
            instance.started = true;
            EventBusUtils.register(instance);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PublishEvent event) {
        boolean story = event.shareType == 6;
        VideoExporter.getInstance()
                .export(event.videoPath, event.sequences, event.filters, event.audioPath, event.keepSourceAudio, event.watermarks)
                .subscribe(path -> {
                    Activity activity = BaseApplication.instance.getCurrentActivity();
                    if (story) {
                        StoryPublisher.getInstance().publish(path, event, activity);
                    } else {
                        VideoPublisher.getInstance().publish(path, event, activity);
                    }
                }, e -> EventBusUtils.post(new UploadEvent(UploadEvent.STATE_FAILED, event.videoPath, event, story)));
    }
}
