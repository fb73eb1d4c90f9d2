/*
 * Runs the recording camera. onResume checks the camera and microphone permissions and opens the
 * camera, whose preview frames reach onPreviewFrame. While a recording runs, each NV21 frame is
 * turned upright by rotate and queued to the recorder, and mRecordTick shows the elapsed time and
 * stops the recording at the limit. The filter strip sets the colour filter on the shared
 * FastProcessor. When the recorder finishes with a non-empty file, openEditor packs the filter id,
 * sticker id and 3D flag into UsedFilterInfo and starts the edit screen. onPause stops any
 * recording and releases the camera.
 */
package com.sina.weibocamera.camerakit.ui.activity.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.EffectCacheManager;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.model.entity.PublishVideo;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.camerakit.process.FastProcessor;
import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoCropActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.camerakit.ui.adapter.EffectListAdapter;
import com.sina.weibocamera.camerakit.ui.adapter.FiltersAdapter;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.FileUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.weibo.mediakit.recorder.Recorder;
import com.weibo.mediakit.recorder.RecorderFactory;
import com.weibo.mediakit.recorder.RecorderListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The camera: preview, a filter strip, a sticker strip, record and stop, then the edit screen with
 * the recording. A video can also be taken from the gallery (through the crop screen).
 * Extras: key_uri (a camera link whose sticker_id is preselected), key_no_select_bar (the sticker
 * strip starts closed) and key_topic_name (handed on to the edit screen).
 */
@Route(path = "/camera/camera")
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_PICK_VIDEO = 2;
    /**
     * The upper bound of a recording: mRecordTick stops the recorder once the elapsed time reaches
     * 60000 ms, i.e. 60 s.
     */
    private static final long MAX_RECORD_MS = 60000;
    /**
     * Both must be granted: onResume asks for the whole array if either is missing, and a denial
     * of either ends the screen.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * What a recording was made with; the edit screen falls back to it and reports it.
     */
    public static class UsedFilterInfo implements Serializable {
        private static final long serialVersionUID = 0L;

        public boolean is3D;
        /**
         * Filled from mUseDynamicStickerID, so it holds the sticker id as text, or "" when none
         * was set.
         */
        public String stickerName;
        public int eyesLevel;
        public int faceLevel;
        public int whiteLevel;
        public int skinLevel;
        /**
         * The id of the FastProcessor's colour filter when the editor opens, or 0 when none was
         * chosen.
         */
        public int filterId;
    }

    /**
     * Posts mRecordTick to the looper of the thread that creates the activity.
     */
    private final Handler mHandler = new Handler();
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private Recorder mRecorder;
    /**
     * Read at record start; onPreviewFrame rotates each frame with it, so it is set before the
     * recorder starts.
     */
    private Camera.Size mFrameSize;
    private String mOutputPath;
    /**
     * The elapsedRealtime value taken at onStarted, which is the base for both the shown time and
     * the length limit.
     */
    private long mRecordStart;
    private TextView mRecordView;
    private TextView mTimeView;
    private RecyclerView mFilterList;
    private RecyclerView mStickerList;
    private EffectListAdapter mEffectAdapter;
    private final FastProcessor mFastProcessor = new FastProcessor();
    private CameraEffectHelper mEffectHelper;
    /**
     * The sticker id text recorded with the video; "" until a sticker is applied.
     */
    private String mUseDynamicStickerID = "";

    /**
     * Updates the time every 100 ms while recording, e.g. at 1500 ms elapsed it passes 1.5 to
     * camera_record_time. At 60000 ms it stops the recorder instead of posting itself again, and
     * onStopped also removes it.
     */
    private final Runnable mRecordTick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - mRecordStart;
            mTimeView.setText(getString(R.string.camera_record_time, elapsed / 1000f));
            if (elapsed >= MAX_RECORD_MS) {
                mRecorder.stop();
            } else {
                mHandler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        FilterManager.getInstance().attachActivity(this);
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        mEffectHelper = new CameraEffectHelper((FrameLayout) findViewById(R.id.camera_effect_layer));
        mRecordView = (TextView) findViewById(R.id.camera_record);
        mTimeView = (TextView) findViewById(R.id.camera_time);

        mFilterList = (RecyclerView) findViewById(R.id.camera_filter_list);
        mFilterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A tap stores the filter at the tapped position of FilterManager's list as the current
        // filter. It then redraws the strip, whose adapter was given the same mFastProcessor.
        FiltersAdapter filtersAdapter = new FiltersAdapter(this, (holder, position, view) -> {
            mFastProcessor.setFilter(FilterManager.getInstance().getFilters().get(position));
            mFilterList.getAdapter().notifyDataSetChanged();
        });
        filtersAdapter.setFastProcess(mFastProcessor);
        // Each filter item is a fifth of the screen width, so five fit across.
        filtersAdapter.setFilterItemWidth(ScreenUtils.getScreenWidth() / 5f);
        mFilterList.setAdapter(filtersAdapter);

        mStickerList = (RecyclerView) findViewById(R.id.camera_sticker_list);
        mStickerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mEffectAdapter = new EffectListAdapter(this, getPageId(), mEffectHelper);
        mStickerList.setAdapter(mEffectAdapter);
        mStickerList.setVisibility(getIntent().getBooleanExtra("key_no_select_bar", false) ? View.GONE : View.VISIBLE);
        // The link's sticker id, if any, is selected once the sticker list has loaded.
        loadStickers(linkStickerId());

        findViewById(R.id.camera_close).setOnClickListener(v -> finish());
        findViewById(R.id.camera_filter).setOnClickListener(v -> {
            // The two strips are exclusive: showing one hides the other.
            mFilterList.setVisibility(mFilterList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mStickerList.setVisibility(View.GONE);
        });
        findViewById(R.id.camera_sticker).setOnClickListener(v -> {
            mStickerList.setVisibility(mStickerList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mFilterList.setVisibility(View.GONE);
        });
        // A picked video comes back in onActivityResult under REQUEST_PICK_VIDEO.
        findViewById(R.id.camera_import).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_PICK_VIDEO));
        // The same button starts and stops; a stop goes through the recorder's listener, which
        // resets the button and may open the editor.
        mRecordView.setOnClickListener(v -> {
            if (mRecorder != null && mRecorder.isRecording()) {
                mRecorder.stop();
            } else {
                startRecord();
            }
        });
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * The sticker id of the key_uri link, which comes as a String or as a Uri; 0 for none.
     */
    private long linkStickerId() {
        // getExtras is null when the intent carries no extras, hence the check before reading
        // key_uri.
        Object link = getIntent().getExtras() == null ? null : getIntent().getExtras().get("key_uri");
        Uri uri = link instanceof Uri ? (Uri) link : link instanceof String ? Uri.parse((String) link) : null;
        // getQueryParameter throws for opaque URIs, so those give 0; a hierarchical link ending in
        // ?sticker_id=42 gives 42, and 0 is the default passed for a missing or unparsable value.
        return uri == null || uri.isOpaque() ? 0 : IntUtils.parseLong(uri.getQueryParameter("sticker_id"), 0);
    }

    /**
     * Shows the stickers known so far, then the server's list; the linked sticker is selected once
     * the list has it, or else loaded on its own.
     */
    private void loadStickers(long stickerId) {
        // The cached list shows at once, before the server's list replaces it.
        mEffectAdapter.setData(EffectCacheManager.getInstance().getEffects());
        EffectCacheManager.getInstance().fetchEffectList(new EffectCacheManager.EffectListCallback() {
            @Override
            public void onListLoaded(ArrayList<JsonEffect> list) {
                mEffectAdapter.setData(list);
                selectSticker(stickerId);
            }

            @Override
            public void onError(Exception t) {
                // On failure the cached list set above is still searched.
                selectSticker(stickerId);
            }
        });
    }

    private void selectSticker(long stickerId) {
        // 0 or less means there is no linked sticker.
        if (stickerId <= 0) {
            return;
        }
        ArrayList<JsonEffect> effects = mEffectAdapter.getData();
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).id == stickerId) {
                // The adapter and list positions passed here are one past the data index i.
                mEffectAdapter.selectEffect(effects.get(i), i + 1);
                mStickerList.scrollToPosition(i + 1);
                return;
            }
        }
        // If the sticker is not in the list, it is loaded by id alone and applied straight to the
        // effect layer, and its id is recorded for the video.
        EffectCacheManager.getInstance().loadEffect(stickerId, new EffectCacheManager.EmptyEffectCallback() {
            @Override
            public void onLoaded(JsonEffect sticker, Effect effect) {
                setUseDynamicStickerID(String.valueOf(sticker.id));
                mEffectHelper.applyEffect(effect, sticker);
            }
        });
    }

    /**
     * The sticker in use ("" for none), recorded with the video.
     */
    public void setUseDynamicStickerID(String id) {
        mUseDynamicStickerID = id;
    }

    private void startRecord() {
        // The camera may have failed to open in openCamera, or been released in onPause.
        if (mCamera == null) {
            ToastUtils.show(R.string.camera_open_failed);
            return;
        }
        // The recorder below gets this size swapped, e.g. a 1280x720 preview records as 720x1280,
        // because onPreviewFrame rotates each frame.
        mFrameSize = mCamera.getParameters().getPreviewSize();
        // The recording's file; onFinished checks that it is non-empty before handing it to the
        // editor.
        mOutputPath = FileUtils.randomName(3) + ".mp4";
        // the frames are recorded upright, as the preview shows them
        mRecorder = RecorderFactory.create(this, mFrameSize.height, mFrameSize.width, mOutputPath, null);
        mRecorder.setListener(new RecorderListener() {
            @Override
            public void onStarted() {
                // Time counting starts when the recorder reports it has started, not on the button
                // tap.
                mRecordStart = SystemClock.elapsedRealtime();
                mRecordView.setSelected(true);
                mRecordView.setText(R.string.camera_stop);
                mTimeView.setVisibility(View.VISIBLE);
                mHandler.post(mRecordTick);
            }

            @Override
            public void onStopped() {
                // Stops the time updates, whether the stop came from the button, the limit or
                // onPause.
                mHandler.removeCallbacks(mRecordTick);
                mRecordView.setSelected(false);
                mRecordView.setText(R.string.camera_record);
                mTimeView.setVisibility(View.GONE);
            }

            @Override
            public void onFinished(boolean success) {
                // A successful finish that leaves an empty file still counts as failed.
                if (success && new File(mOutputPath).length() > 0) {
                    openEditor(mOutputPath);
                } else {
                    ToastUtils.show(R.string.camera_record_failed);
                }
            }
        });
        // A refused start only shows the failure toast.
        if (!mRecorder.start()) {
            ToastUtils.show(R.string.camera_record_failed);
        }
    }

    private void openEditor(String path) {
        UsedFilterInfo info = new UsedFilterInfo();
        // 0 when no colour filter was chosen.
        info.filterId = mFastProcessor.getCurrentFilter() == null ? 0 : mFastProcessor.getCurrentFilter().getId();
        info.stickerName = mUseDynamicStickerID;
        JsonEffect sticker = mEffectHelper.getJsonEffect();
        // True only when the effect helper holds a sticker of the 3D category.
        info.is3D = sticker != null && sticker.category == JsonEffect.D3_CATEGORY;
        ArrayList<UsedFilterInfo> infos = new ArrayList<>();
        infos.add(info);
        Intent intent = new Intent(this, VideoEditActivity.class);
        intent.putExtra(VideoEditActivity.KEY_VIDEO, new PublishVideo(path));
        intent.putExtra(VideoEditActivity.KEY_CAMERA_USED_FILTER_INFO, infos);
        // Handed on unchanged; it is null when this screen received no topic.
        intent.putExtra(VideoEditActivity.KEY_TOPIC_NAME, getIntent().getStringExtra("key_topic_name"));
        if (sticker != null && !TextUtils.isEmpty(sticker.topic)) {
            ArrayList<String> topics = new ArrayList<>();
            topics.add(sticker.topic);
            intent.putStringArrayListExtra(VideoEditActivity.KEY_DYNAMIC_SICKER_TOPIC, topics);
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with a data URI goes to the crop screen; cancelling leaves the
        // camera as it is.
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, VideoCropActivity.class).putExtra(VideoCropActivity.KEY_URI, data.getData()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If any permission is missing, both are requested and the camera is not opened in this
        // call.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
                return;
            }
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial ends the screen. Grants do nothing here, and an empty result array
        // passes the loop without finishing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(R.string.camera_permission_denied);
                finish();
                return;
            }
        }
    }

    private void openCamera() {
        // Runs on each onResume, and a camera that is already open is kept.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Portrait display; rotate turns the recorded frames by the same quarter turn.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewCallback(this);
            // If the surface does not exist yet, surfaceCreated attaches it and starts the
            // preview.
            if (mHolder != null) {
                mCamera.setPreviewDisplay(mHolder);
            }
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A half-opened camera is released and set to null, so the next onResume can try
            // again.
            releaseCamera();
            ToastUtils.show(R.string.camera_open_failed);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is removed before release so that no frame arrives for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running recording is stopped before the camera is released.
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.stop();
        }
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEffectHelper.clearEffect();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are queued only while recording; all other preview frames are dropped.
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.queueFrame(rotate(data, mFrameSize.width, mFrameSize.height));
        }
    }

    /**
     * The NV21 frame turned a quarter clockwise, as the display orientation of 90 shows it.
     */
    static byte[] rotate(byte[] src, int width, int height) {
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes,
        // one pair per 2x2 block. The result has the same size, with width and height swapped.
        byte[] dst = new byte[width * height * 3 / 2];
        int i = 0;
        // Luma: output row x is source column x read from bottom to top, e.g. with width 4 and
        // height 2 the first bytes are src[4] then src[0].
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                dst[i++] = src[y * width + x];
            }
        }
        int ySize = width * height;
        // Chroma pairs move whole, column pair by column pair, rows bottom to top, keeping their
        // order; with width 4 and height 2 (ySize 8) this copies src[8], src[9], then src[10],
        // src[11].
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                dst[i++] = src[ySize + y * width + x];
                dst[i++] = src[ySize + y * width + x + 1];
            }
        }
        return dst;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that openCamera, run later from onResume, can attach the preview.
        mHolder = holder;
        if (mCamera != null) {
            try {
                // Attaches and starts the preview when the camera opened before the surface
                // existed.
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that a camera opened later waits for the next surfaceCreated.
        mHolder = null;
    }
}
