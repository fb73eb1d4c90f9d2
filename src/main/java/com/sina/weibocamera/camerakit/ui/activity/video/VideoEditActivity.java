/*
 * Runs the editing screen for a recorded video. It reads the video and the camera's choices from
 * the launching intent and previews the file through a VideoProcessor with filters, beauty levels,
 * effect sequences, text stickers and optional music. It then either exports the result locally to
 * save or share it, or posts a PublishEvent on the event bus. Lifecycle callbacks, the share panel
 * and bus events coordinate playback through the flags mIsInput, mIsPauseVideo and mIsShowShare. A
 * 10 ms timer keeps the processor in step with the player position.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.filter.TextWatermark;
import com.sina.weibocamera.camerakit.filter.VideoExporter;
import com.sina.weibocamera.camerakit.manager.FilterResourceManager;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.camerakit.manager.FilterSequenceManager;
import com.sina.weibocamera.camerakit.manager.WBUploadReceiver;
import com.sina.weibocamera.camerakit.manager.publish.PublishFlag;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.entity.PublishVideo;
import com.sina.weibocamera.camerakit.model.entity.VideoEffect;
import com.sina.weibocamera.camerakit.model.event.ControlVideoEvent;
import com.sina.weibocamera.camerakit.model.event.CutMusicInfoEvent;
import com.sina.weibocamera.camerakit.model.event.PublishEvent;
import com.sina.weibocamera.camerakit.process.filter.adjust.ColorAdjustFilter;
import com.sina.weibocamera.camerakit.process.filter.adjust.PrimaryFilter;
import com.sina.weibocamera.camerakit.process.filter.adjust.SecondaryFilter;
import com.sina.weibocamera.camerakit.process.filter.adjust.TertiaryFilter;
import com.sina.weibocamera.camerakit.process.FaceDetector;
import com.sina.weibocamera.camerakit.process.VideoProcessor;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.camerakit.ui.activity.music.MusicTabActivity;
import com.sina.weibocamera.camerakit.ui.view.LimitEditText;
import com.sina.weibocamera.camerakit.ui.view.SequenceSeekBar;
import com.sina.weibocamera.camerakit.ui.view.StickerView;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.DelayHandler;
import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.FileOperations;
import com.sina.weibocamera.common.utils.FileUtils;
import com.sina.weibocamera.common.utils.LayoutInflateUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.manager.QQShareManager;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.WeChatShareManager;
import com.sina.weibocamera.common.manager.analytics.AnalyticsInitializer;
import com.sina.weibocamera.common.manager.analytics.ShareRecord;
import com.sina.weibocamera.common.manager.analytics.StatParams;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.dialog.ActionSheetDialog;
import com.sina.weibocamera.common.view.dialog.AlertDialogBuilder;
import com.sina.weibocamera.common.view.dialog.ConfirmDialog;
import com.ezandroid.library.image.ImageLoader2;
import com.github.florent37.viewanimator.ViewAnimator;
import com.weibo.image.core.extra.render.SwitchRender;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.view.ContainerViewHelper;
import com.weibo.image.core.view.ProcessRelativeContainer;
import com.weibo.image.core.view.ProcessSurfaceView;
import com.weibo.image.ext.video.VideoSource;
import com.weibo.image.ext.video.input.VideoFileInput;
import com.weibo.image.ext.video.player.VideoPlayer;
import com.weibo.mediakit.MediaInfo;
import com.weibo.mediakit.MediaTools;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements OnTouchListener so that touches on the processing surface go to the filter/beauty
 * helper (see onTouch).
 */
public class VideoEditActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Intent extra keys read in dealIntent. KEY_TOPIC_NAME is also passed to and read back from
     * WeiboTextInputActivity to carry the chosen topic both ways.
     */
    public static final String KEY_TOPIC_NAME = "KEY_TOPIC_NAME";
    public static final String KEY_CAMERA_ADD_MUSIC_INFO = "key_camera_add_music_info";
    public static final String KEY_CAMERA_HAD_MUSIC = "key_camera_had_music";
    public static final String KEY_DYNAMIC_SICKER_TOPIC = "key_dynamic_sicker_topic";
    public static final String KEY_CAMERA_USED_FILTER_INFO = "KEY_CAMERA_USED_FILTER_INFO";
    /**
     * Request codes passed to startActivityForResult, ARouter navigation or
     * VideoEffectActivity.launch. onActivityResult switches on them, so each must stay unique
     * within this activity.
     */
    public static final int ADD_WORDS = 2;
    public static final int ADD_SHARE_WORDS = 3;
    public static final int ADD_AT_FRIENDS = 4;
    public static final int ADD_EFFECT = 5;
    public static final int ADD_TOPIC = 6;
    /**
     * Extra holding the Serializable PublishVideo. dealIntent requires its video path to name an
     * existing file, or the activity finishes.
     */
    public static final String KEY_VIDEO = "key_video";
    /**
     * True while the share panel is open. resumeVideo checks it, so the video stays paused behind
     * the panel even if onResume fires.
     */
    private boolean mIsShowShare;
    @BindView(R.id.process_topbar)
    View mTopBar;
    @BindView(R.id.process_rightbar)
    View mRightBar;
    @BindView(R.id.frame)
    ProcessRelativeContainer mPreviewFrameLayout;
    @BindView(R.id.publish)
    ImageView mPublish;
    @BindView(R.id.back)
    ImageView mBack;
    @BindView(R.id.share_view)
    ImageView mShareView;
    @BindView(R.id.save_btn)
    ImageView mSaveButton;
    @BindView(R.id.share_layout)
    LinearLayout mShareLayout;
    @BindView(R.id.message_text)
    TextView mShareMessage;
    @BindView(R.id.message_text_num)
    TextView mShareMessageNum;
    @BindView(R.id.message_bar)
    View mShareMessageBar;
    @BindView(R.id.add_topic)
    TextView mAddTopic;
    @BindView(R.id.music_btn)
    RelativeLayout mMusicButton;
    @BindView(R.id.music_cover)
    ImageView mMusicCover;
    @BindView(R.id.music_cover_mask)
    ImageView mMusicCoverMask;
    @BindView(R.id.music_name)
    TextView mMusicName;
    @BindView(R.id.weixin)
    TextView mWeixin;
    @BindView(R.id.friend)
    TextView mFriend;
    @BindView(R.id.qq)
    TextView mQq;
    @BindView(R.id.qzone)
    TextView mQzone;
    @BindView(R.id.save_toast)
    LinearLayout mSaveToast;
    @BindView(R.id.cancel)
    ImageView mCancel;
    @BindView(R.id.beauty_btn)
    TextView mBeautyBtn;
    @BindView(R.id.text_btn)
    TextView mTextBtn;
    @BindView(R.id.text_container_layout)
    RelativeLayout mTextContainer;
    @BindView(R.id.publish_weibo)
    TextView mPublishWeibo;
    @BindView(R.id.publish_story)
    TextView mPublishStory;
    @BindView(R.id.sound_btn)
    TextView mSoundButton;
    @BindView(R.id.effect_btn)
    TextView mEffectBtn;
    @BindView(R.id.publish_layout)
    View mPublishLayout;
    @BindView(R.id.at_friends)
    TextView mAtFriends;
    @BindView(R.id.filter_mask)
    View mFilterShowMask;
    /**
     * Created in initView only. It stays null when dealIntent fails, which is why onDestroy
     * null-checks it.
     */
    private VideoProcessor mVideoProcess;
    /**
     * Background-music player. It is created lazily in resumeAudioPlayer and released and set to
     * null in stopAudioPlayer, so code that touches it outside those two methods checks for null
     * first.
     */
    private IjkMediaPlayer mMediaPlayer;
    private PublishVideo mPublishVideo;
    /**
     * Path of the trimmed music file from CutMusicInfoEvent. An empty or null value means no added
     * music: resumeAudioPlayer then stops playback and changeMusicBtnState clears the cover.
     */
    private String mAudioPath;
    /**
     * Sticker being re-edited through TextInputActivity. When it is non-null, the ADD_WORDS result
     * updates this sticker instead of creating a new one. The text button resets it to null for a
     * fresh sticker.
     */
    private StickerView mEditingSticker;
    private WBUploadReceiver mUploadReceiver;
    private Music mMusic;
    private ArrayList<String> mTopicList;
    private VideoFilterBeautyHelper mVideoFilterBeautyHelper;
    /**
     * Whether the original soundtrack is kept. It drives the preview volume in loadVideo, the
     * sound button icon, the export call and the mute flag on the published event.
     */
    private boolean mKeepSourceAudio = true;
    /**
     * Replaced on every startTimer and cancelled in pauseTimer. A Timer cannot be rescheduled
     * after cancel, so each start builds a new one.
     */
    private Timer mTimer;
    private DelayHandler mWeakHandler = new DelayHandler();
    /**
     * Set just before launching an input screen. While it is true, pauseVideo stops only the timer
     * and leaves the audio and video running. resumeVideo clears it.
     */
    private boolean mIsInput;
    /**
     * True after the video and music were actually paused. resumeVideo, onNewIntent and the resume
     * bus event restart playback only when it is set, so a resume without a prior pause does not
     * restart the player twice.
     */
    private boolean mIsPauseVideo;
    /**
     * Subscription of the running export in reportVideo, kept so that onDestroy can dispose it if
     * it is still active.
     */
    private Disposable mProcessTask;
    private boolean mIsPublishWeiBo = true;// 默认是发布微博
    /**
     * Float because LimitEditText.calculateLength returns fractional lengths. It is rounded only
     * when displayed in mShareMessageNum.
     */
    private float mShareWordsAllowedNum = 140;// 默认还是140个
    private String mAddTopicName;// 主题内容
    /**
     * True when the camera screen already added music. In that case the music button is shown
     * disabled and its click does nothing.
     */
    private boolean mHasAddMusic = false;
    /**
     * Choices made on the camera screen. onPublish uses them as fallbacks for zero beauty levels
     * and filter id, and reportStickerUse reads their sticker names.
     */
    private ArrayList<CameraActivity.UsedFilterInfo> mCameraUsedFilterInfos = new ArrayList<>();

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FilterManager.getInstance().attachActivity(this);
        FilterResourceManager.getInstance().reset();
        setContentView(R.layout.activity_video_process);
        ButterKnife.bind(this);
        mUploadReceiver = new WBUploadReceiver();
        registerReceiver();

        // On a missing or unreadable video the activity shows a toast and finishes without calling
        // initView, so no processor or click handlers are set up.
        if (dealIntent()) {
            initView();
        } else {
            ToastUtils.show(R.string.video_not_exist);
            finish();
        }
        needLogin(true);
        EventBusUtils.register(this);
    }

    /**
     * Copies the extras into fields and sizes the preview container. It returns true only when the
     * PublishVideo has a non-empty path to an existing file. With a null intent or no extras it
     * returns false and none of the fields are set.
     */
    private boolean dealIntent() {
        Intent intent = getIntent();
        boolean isSuc = false;
        if (intent != null && intent.getExtras() != null) {
            Serializable usedFilterInfo = intent.getSerializableExtra(KEY_CAMERA_USED_FILTER_INFO);
            if (usedFilterInfo != null) {
                // The unchecked cast relies on the camera screen putting an ArrayList of
                // UsedFilterInfo under this key.
                mCameraUsedFilterInfos.addAll((ArrayList<CameraActivity.UsedFilterInfo>) usedFilterInfo);
            }
            mHasAddMusic = intent.getBooleanExtra(KEY_CAMERA_HAD_MUSIC, false);
            mPublishVideo = (PublishVideo) intent.getSerializableExtra(KEY_VIDEO);
            mAddTopicName = intent.getStringExtra(KEY_TOPIC_NAME);
            mTopicList = intent.getStringArrayListExtra(KEY_DYNAMIC_SICKER_TOPIC);
            String videoPath = mPublishVideo == null ? null : mPublishVideo.getVideoPath();
            if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
                isSuc = true;
                MediaInfo info = MediaTools.getMediaInfo(mPublishVideo.getVideoPath());
                int width = ScreenUtils.getScreenWidth();
                int height = ScreenUtils.getScreenHeight();
                mPreviewFrameLayout.setScaleType(ContainerViewHelper.ScaleType.FIT_WIDTH);
                // The video's own width/height ratio is used when MediaTools reports both
                // dimensions as non-zero, for example 720x1280 gives 0.5625. Otherwise the
                // fallback 0.5625 is a 9:16 portrait frame. Either way the container fits to
                // screen width.
                if (info != null && info.height != 0 && info.width != 0) {
                    float aspectRatio = info.width * 1F / info.height;
                    mPreviewFrameLayout.setAspectRatio(aspectRatio, width, height);
                } else {
                    mPreviewFrameLayout.setAspectRatio(0.5625F, width, height);
                }

                // prepare the reversed copy of the video ahead of time
                VideoExporter.getInstance().reverseVideo(mPublishVideo.getVideoPath(), null);
                // When the camera already attached music, the cover is shown with disabled artwork
                // and the name in 0x99FFFFFF, which is white at alpha 153/255 (about 60%). The
                // music button handler ignores clicks in this state.
                if (mHasAddMusic) {
                    Music music = (Music) intent.getSerializableExtra(KEY_CAMERA_ADD_MUSIC_INFO);
                    ImageLoader2.load(music.photo).placeholder(R.drawable.shoot_button_music_disabled).radius(16).into(mMusicCover);
                    mMusicCoverMask.setImageResource(R.drawable.shoot_button_music_cover_disabled);
                    mMusicName.setTextColor(0x99FFFFFF);
                }
                // Shows the topic passed in from the launching intent, if any, before the view is
                // set up.
                updateAddTopicButton();
            }
        }
        return isSuc;

    }

    /**
     * Builds the processor over the surface view and wires every button. It ends by loading the
     * video and initialising the beauty helper, which both need mVideoProcess to exist.
     */
    private void initView() {
        ProcessSurfaceView view = (ProcessSurfaceView) findViewById(R.id.processing_view);
        view.setOnTouchListener(this);
        mVideoProcess = new VideoProcessor(mPreviewFrameLayout, view);
        FaceDetector faceDetector = new FaceDetector(this, null);
        mVideoProcess.setFaceDetect(faceDetector);
        mVideoFilterBeautyHelper = new VideoFilterBeautyHelper(this, mVideoProcess);
        // The dimming mask over the preview closes the beauty/filter panel when tapped.
        mFilterShowMask.setOnClickListener((v) -> {
            hideBeautyFilterLayout();
        });
        mSoundButton.setOnClickListener((v) -> {
            // Toggles the kept soundtrack. The icon is rebuilt at 42 dp with explicit bounds
            // because setCompoundDrawables, unlike the intrinsic-bounds variant, draws nothing
            // without bounds.
            mKeepSourceAudio = !mKeepSourceAudio;
            int iconSize = DensityUtils.dp2px(42);
            if (mKeepSourceAudio) {
                Drawable soundOnDrawable = getResources().getDrawable(R.drawable.selector_video_sound_on);
                soundOnDrawable.setBounds(0, 0, iconSize, iconSize);
                mSoundButton.setCompoundDrawables(null, soundOnDrawable, null, null);
                mVideoProcess.enableSound();
            } else {
                Drawable soundOffDrawable = getResources().getDrawable(R.drawable.selector_video_sound_off);
                soundOffDrawable.setBounds(0, 0, iconSize, iconSize);
                mSoundButton.setCompoundDrawables(null, soundOffDrawable, null, null);
                mVideoProcess.disableSound();
            }
            StatisticsManager.onPageEvent("30000013", "853");
        });
        mMusicButton.setOnClickListener((v) -> {
            // Music is editable only when the camera did not already add it. With a track already
            // chosen, a sheet offers change or remove. With none, the music picker opens directly
            // and returns its choice as a CutMusicInfoEvent.
            if (!mHasAddMusic) {
                if (!TextUtils.isEmpty(mAudioPath)) {
                    new ActionSheetDialog(VideoEditActivity.this).setItems(new String[]{
                            getString(R.string.change_music), getString(R.string.cancel_music)
                    }).setOnItemClickListener((parent, itemView, position, id) -> {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(VideoEditActivity.this, MusicTabActivity.class);
                                intent.putExtra(MusicTabActivity.KEY_IS_FROM_CAMERA, false);
                                startActivity(intent);
                                break;
                            case 1:
                                // Removing the music clears the path first, so resumeAudioPlayer
                                // takes its empty-path branch and stops the current player.
                                mAudioPath = "";
                                mMusic = null;
                                mMusicName.setText(R.string.edit_music);
                                resumeAudioPlayer();
                                changeMusicBtnState();
                                break;
                        }
                    }).show();
                } else {
                    Intent intent = new Intent(VideoEditActivity.this, MusicTabActivity.class);
                    intent.putExtra(MusicTabActivity.KEY_IS_FROM_CAMERA, false);
                    startActivity(intent);
                }
                StatisticsManager.onPageEvent("30000013", "2018");
            }
        });
        mTextBtn.setOnClickListener((v) -> {
            // Clearing mEditingSticker makes the ADD_WORDS result create a new sticker. Setting
            // mIsInput keeps playback running while TextInputActivity is in front.
            mEditingSticker = null;
            hideTopButton();
            mIsInput = true;
            Intent intent = new Intent(VideoEditActivity.this, TextInputActivity.class);
            startActivityForResult(intent, ADD_WORDS);
        });
        mEffectBtn.setOnClickListener((v) -> {
            StatisticsManager.onPageEvent("30000013", "2019");
            // Describes the current look to the effect screen. For each used filter, its type sets
            // the matching has-flag and copies its adjuster progress.
            VideoEffectActivity.VideoEffectParams params = new VideoEffectActivity.VideoEffectParams();
            params.keepSourceAudio = mKeepSourceAudio;
            params.videoPath = mPublishVideo.getVideoPath();
            for (Filter filter : mVideoProcess.getUsedFilters()) {
                Adjuster adjuster = filter.getAdjuster();
                if (filter instanceof PrimaryFilter) {
                    params.hasPrimaryFilter = true;
                    params.primaryProgress = adjuster.getProgress();
                } else if (filter instanceof SecondaryFilter) {
                    params.hasSecondaryFilter = true;
                    params.secondaryProgress = adjuster.getProgress();
                } else if (filter instanceof TertiaryFilter) {
                    params.hasTertiaryFilter = true;
                    params.tertiaryProgress = adjuster.getProgress();
                } else if (filter instanceof ColorAdjustFilter) {
                    params.hasColorAdjust = true;
                    params.colorAdjustProgress = adjuster.getProgress();
                } else if (filter instanceof FilterExt) {
                    BasicRender render = adjuster.getRender();
                    if (render instanceof SwitchRender) {
                        for (Filter f : FilterManager.getInstance().getFilters()) {
                            if (f instanceof FilterExt && f.getAdjuster().getRender() == ((SwitchRender) render).getCurrentRender()) {
                                params.hasFilter = true;
                                params.filterId = ((FilterExt) f).getId();
                                break;
                            }
                        }
                    }
                }
            }
            VideoEffectActivity.launch(VideoEditActivity.this, params, ADD_EFFECT);
        });
        mBeautyBtn.setOnClickListener((v) -> {
            showBeautyFilterLayout();
        });
        mBack.setOnClickListener((v) -> {
            doCancel();
        });
        // When neither WeChat sharing nor QQ is available, the share icon gets the disabled image
        // and no click listener is attached.
        if (!WeChatShareManager.getInstance().isSupported() && !QQShareManager.isQQInstalled()) {
            mShareView.setImageResource(R.drawable.posted_bar_button_share_disabled);
        } else {
            mShareView.setOnClickListener((v) -> {
                StatParams statParams = new StatParams();
                statParams.content = "";
                statParams.action = "edit_share";
                ShareRecord record = new ShareRecord();
                record.key = "";
                record.value = "";
                AnalyticsInitializer.record(statParams, record);
                StatisticsManager.onPageEvent("30000013", "888");
                shareVideo();
            });
        }
        mSaveButton.setOnClickListener((v) -> {
            StatParams statParams = new StatParams();
            statParams.content = "";
            statParams.action = "edit_save";
            ShareRecord record = new ShareRecord();
            record.key = "";
            record.value = "";
            AnalyticsInitializer.record(statParams, record);
            reportStickerUse();
            StatisticsManager.onPageEvent("30000013", "2129");
            // -1 tells reportVideo to save only. Any position above 0 selects a share target
            // instead.
            reportVideo(-1);
        });
        mPublish.setOnClickListener((v) -> {
            // While PublishFlag.isPublished is set, a toast is shown instead of publishing.
            if (!PublishFlag.isPublished) {
                StatParams statParams = new StatParams();
                statParams.content = "";
                statParams.action = "edit_publish";
                ShareRecord record = new ShareRecord();
                record.key = "";
                record.value = "";
                AnalyticsInitializer.record(statParams, record);
                Map<String, String> params = new HashMap<>();
                // The statistics parameter records which target, Weibo or story, is selected when
                // publishing.
                if (mIsPublishWeiBo) {
                    params.put("weibo", "1");
                } else {
                    params.put("weibostory", "1");
                }
                StatisticsManager.onPageEventWithParams("30000013", "889", params);
                onPublish();
            } else {
                ToastUtils.show(R.string.video_publishing);
            }
        });


        // Opening the caption editor requires a signed-in user. When signed out,
        // jumpToWeiboTextInput is handed to ConfirmDialog.signInThen instead of being called here.
        mShareMessage.setOnClickListener((v) -> {
            if (!UserSession.isLoggedIn()) {
                ConfirmDialog.signInThen(VideoEditActivity.this, this::jumpToWeiboTextInput);
            } else {
                jumpToWeiboTextInput();
            }
        });
        mShareMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Shows the starting allowance, 140, cast to int.
        mShareMessageNum.setText(String.valueOf((int) mShareWordsAllowedNum));
        // Same sign-in gate as the caption: the @friends picker is opened through ARouter with
        // ADD_AT_FRIENDS, directly or via signInThen.
        mAtFriends.setOnClickListener((v) -> {
            if (!UserSession.isLoggedIn()) {
                ConfirmDialog.signInThen(VideoEditActivity.this, () -> {
                    ARouter.getInstance().build("/main/at_friends").navigation(VideoEditActivity.this, ADD_AT_FRIENDS);
                    StatisticsManager.onPageEvent("30000013", "2017");
                });
            } else {
                ARouter.getInstance().build("/main/at_friends").navigation(VideoEditActivity.this, ADD_AT_FRIENDS);
                StatisticsManager.onPageEvent("30000013", "2017");
            }
        });
        mAddTopic.setOnClickListener((v) -> {
            // With a topic set, the button shows a delete icon (see updateAddTopicButton), so a
            // tap clears the topic. With no topic, it opens the topic picker.
            if (!TextUtils.isEmpty(mAddTopicName)) {
                mAddTopicName = null;
                updateAddTopicButton();
            } else {
                ARouter.getInstance().build("/main/add_topic").navigation(VideoEditActivity.this, ADD_TOPIC);
            }
        });
        mPublishStory.setOnClickListener((v) -> {
            // Story publishing is refused when the processor reports a duration above 15250, in
            // the units getDuration returns. mIsPublishWeiBo then keeps its previous value.
            if (mVideoProcess.getDuration() > 15250) {
                ToastUtils.show(R.string.only_support_less_15_s);
            } else {
                mIsPublishWeiBo = false;
                updateCheckState(false);
            }
        });
        mPublishWeibo.setOnClickListener((v) -> {
            mIsPublishWeiBo = true;
            updateCheckState(true);
        });
        // Draws the initial Weibo/story selection, which is Weibo by default.
        updateCheckState(mIsPublishWeiBo);

        loadVideo(mPublishVideo.getVideoPath());
        mVideoFilterBeautyHelper.init();
    }

    /**
     * Builds one entry per camera sticker as "3D,name" or "2D,name", joined by ";". For example
     * two stickers a (3D) and b (2D) give "3D,a;2D,b" once the trailing ";" is removed. An empty
     * list records nothing.
     */
    private void reportStickerUse() {
        StringBuilder builder = new StringBuilder();
        for (CameraActivity.UsedFilterInfo usedFilterInfo : mCameraUsedFilterInfos) {
            if (usedFilterInfo.is3D) {
                builder.append("3D,").append(usedFilterInfo.stickerName);
            } else {
                builder.append("2D,").append(usedFilterInfo.stickerName);
            }
            builder.append(";");
        }
        // Drops the final ";" added after the last entry.
        if (builder.toString().length() > 0) {
            builder.deleteCharAt(builder.toString().length() - 1);
        }
        if (!TextUtils.isEmpty(builder.toString())) {
            StatParams statParams = new StatParams();
            statParams.content = builder.toString();
            statParams.action = "sticker_use";
            ShareRecord record = new ShareRecord();
            record.key = "";
            record.value = "";
            AnalyticsInitializer.record(statParams, record);
        }
    }

    /**
     * The caption bar is hidden while editing and restored in the ADD_SHARE_WORDS result. The
     * current text and topic are sent so the editor starts from them.
     */
    private void jumpToWeiboTextInput() {
        mShareMessageBar.setVisibility(View.INVISIBLE);
        hideTopButton();
        mIsInput = true;
        Intent intent = new Intent(VideoEditActivity.this, WeiboTextInputActivity.class);
        intent.putExtra("KEY_WORDS", mShareMessage.getText().toString());
        intent.putExtra(KEY_TOPIC_NAME, mAddTopicName);
        startActivityForResult(intent, ADD_SHARE_WORDS);
    }

    /**
     * Without a topic, the button shows the default label and icon. With one, it shows the topic
     * name and adds a delete drawable on the right, matching the clear-on-tap behaviour in
     * initView.
     */
    private void updateAddTopicButton() {
        if (TextUtils.isEmpty(mAddTopicName)) {
            mAddTopic.setText(R.string.add_topic);
            mAddTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.posted_icon_topic, 0, 0, 0);
        } else {
            mAddTopic.setText(mAddTopicName);
            mAddTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.posted_icon_topic, 0, R.drawable.posted_button_topic_delete, 0);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consumes every touch on the processing view after passing it to the beauty helper.
        mVideoFilterBeautyHelper.handleTouch(event);
        return true;
    }

    /**
     * Highlights the chosen publish target: the selected one gets its selector icon and white
     * text, the other gets its normal icon and 60% white. Icons use explicit 36 dp bounds.
     */
    private void updateCheckState(boolean isWeibo) {
        int iconSize = DensityUtils.dp2px(36);
        if (isWeibo) {
            Drawable weiboDrawable = getResources().getDrawable(R.drawable.selector_publish_weibo);
            weiboDrawable.setBounds(0, 0, iconSize, iconSize);
            mPublishWeibo.setCompoundDrawables(weiboDrawable, null, null, null);
            mPublishWeibo.setTextColor(getResources().getColor(R.color.white));
            Drawable storyDrawable = getResources().getDrawable(R.drawable.postedpage_button_stroy_normal);
            storyDrawable.setBounds(0, 0, iconSize, iconSize);
            mPublishStory.setCompoundDrawables(storyDrawable, null, null, null);
            mPublishStory.setTextColor(getResources().getColor(R.color.white_alpha_60));
        } else {
            Drawable weiboDrawable = getResources().getDrawable(R.drawable.postedpage_button_weibo_normal);
            weiboDrawable.setBounds(0, 0, iconSize, iconSize);
            mPublishWeibo.setCompoundDrawables(weiboDrawable, null, null, null);
            mPublishWeibo.setTextColor(getResources().getColor(R.color.white_alpha_60));
            Drawable storyDrawable = getResources().getDrawable(R.drawable.selector_publish_story);
            storyDrawable.setBounds(0, 0, iconSize, iconSize);
            mPublishStory.setCompoundDrawables(storyDrawable, null, null, null);
            mPublishStory.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void changeMusicBtnState() {
        if (!TextUtils.isEmpty(mAudioPath)) {// 不为空时点击进去切换音乐或不添加音乐。
            mMusicCoverMask.setImageResource(R.drawable.shoot_button_music_cover);
        } else {
            // Clearing the cover image removes any artwork loaded for a previous track.
            mMusicCover.setImageResource(0);
            mMusicCoverMask.setImageResource(R.drawable.selector_video_music_off);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that were not cancelled are handled. A cancelled result leaves the fields
        // and views as they were.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case ADD_WORDS:
                    // The text input screen hid the top bars, so they come back here before the
                    // sticker is created or updated.
                    showTopButton();
                    if (data != null) {
                        String text = data.getStringExtra("KEY_WORDS");
                        int textColor = data.getIntExtra("KEY_COLOR", 0xFFFFFFFF);
                        if (mEditingSticker != null) {
                            mEditingSticker.setContent(text, 2);
                            mEditingSticker.setTextColor(textColor);
                        } else {
                            // A new sticker is created only for non-empty text. An existing
                            // sticker being edited is updated even with empty text.
                            if (!TextUtils.isEmpty(text)) {
                                showTextSticker(text, textColor);
                            }
                        }
                    }
                    break;
                case ADD_SHARE_WORDS:
                    mShareMessageBar.setVisibility(View.VISIBLE);
                    showTopButton();
                    if (data != null) {
                        // The caption editor returns the topic, the text and the remaining
                        // allowance. The allowance is shown rounded half up with floor(x + 0.5),
                        // for example 137.5 becomes 138 and 137.4 becomes 137.
                        mAddTopicName = data.getStringExtra(KEY_TOPIC_NAME);
                        updateAddTopicButton();
                        String text = data.getStringExtra("KEY_WORDS");
                        mShareMessage.setText(text);
                        mShareWordsAllowedNum = data.getFloatExtra("KEY_ALLOWED_NUM", 140F);
                        mShareMessageNum.setText(String.valueOf((int) Math.floor(mShareWordsAllowedNum + 0.5)));
                    }
                    break;
                case ADD_AT_FRIENDS:
                    if (data != null) {
                        String text = data.getStringExtra("key_result_name");
                        // A bare name such as "alice" becomes "@alice " with a trailing space. A
                        // name that already starts with "@" is used as returned.
                        if (!text.startsWith("@")) {
                            text = "@" + text + " ";
                        }

                        float length = LimitEditText.calculateLength(text);
                        // Mention text longer than the remaining allowance is rejected with a
                        // toast, and the caption and count stay unchanged. Otherwise its length is
                        // subtracted, for example 140 - 7 leaves 133.
                        if (length > mShareWordsAllowedNum) {
                            ToastUtils.show(getString(R.string.text_input_most, "140"));
                            break;
                        }
                        mShareWordsAllowedNum -= length;
                        mShareMessage.append(text);
                        mShareMessageNum.setText(String.valueOf((int) Math.floor(mShareWordsAllowedNum + 0.5)));

                    }
                    break;
                case ADD_EFFECT:
                    // The effect screen leaves its result in FilterSequenceManager. All processor
                    // sequences are replaced with its items. The video source is then reloaded
                    // only when an effect is present: the reversed file for a reverse effect,
                    // otherwise the original path.
                    FilterSequenceManager.FilterSequence filterSequence = FilterSequenceManager.getInstance().getSequence();
                    if (filterSequence != null) {
                        mVideoProcess.clearSequences();
                        for (SequenceSeekBar.SequenceItem item : filterSequence.items) {
                            mVideoProcess.addSequence(item);
                        }
                        VideoEffect effect = filterSequence.effect;
                        if (effect != null) {
                            if (effect.isReverse()) {
                                // reverseVideo was already started in dealIntent with no listener.
                                // This call passes a listener that loads the reversed output on
                                // success and shows a toast while processing is still under way.
                                VideoExporter.getInstance().reverseVideo(mPublishVideo.getVideoPath(), new VideoExporter.ExportListener() {

                                    @Override
                                    public void onSuccess(String input, String outputPath) {
                                        loadVideo(outputPath);
                                    }

                                    @Override
                                    public void onProcessing(String info) {
                                        ToastUtils.show("倒放特效正在处理中");
                                    }

                                    @Override
                                    public void onError(String err) {
                                    }

                                });
                            } else {
                                loadVideo(mPublishVideo.getVideoPath());
                            }
                        }
                    }
                    break;
                case ADD_TOPIC:
                    if (data != null) {
                        mAddTopicName = data.getStringExtra("key_result_name");
                        updateAddTopicButton();
                    }
                    break;
            }
        }
    }

    /**
     * The player is reused through reset when it exists, and otherwise created. It loops at 0.4
     * volume and starts from the prepared callback because preparation is asynchronous. With no
     * path, an existing player is stopped but not released.
     */
    private void resumeAudioPlayer() {
        if (!TextUtils.isEmpty(mAudioPath)) {
            try {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new IjkMediaPlayer();
                } else {
                    mMediaPlayer.reset();
                }
                mMediaPlayer.setDataSource(mAudioPath);
                mMediaPlayer.setVolume(0.4f, 0.4f);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.setOnPreparedListener((player) -> {
                    player.start();
                });
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    /**
     * Releases and drops the player, so the next resumeAudioPlayer builds a new one.
     */
    private void stopAudioPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Every 10 ms the task reads the current position of the processor's video player and passes
     * it, multiplied by 1000, to seekTo. The work runs on the UI thread via runOnUiThread. Any
     * exception, such as an input that is not a VideoFileInput, is printed and the tick is
     * skipped.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    try {
                        VideoPlayer mediaPlayer = ((VideoFileInput) mVideoProcess.getInput()).getPlayer();
                        if (mediaPlayer != null) {
                            mVideoProcess.seekTo((long) (1000 * mediaPlayer.getCurrentPosition()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }, 0, 10);
    }

    /**
     * Setting mTimer to null lets startTimer and repeat pauses skip the cancel.
     */
    private void pauseTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * The timer always stops. Audio and video stop only when the pause is not caused by an input
     * screen, and only then is mIsPauseVideo set, so that resumeVideo knows there is playback to
     * restart.
     */
    private void pauseVideo() {
        pauseTimer();
        if (!mIsInput) {
            stopAudioPlayer();
            mVideoProcess.pause();
            mIsPauseVideo = true;
        }
    }

    /**
     * Clears mIsInput, restarts audio and video only if they were paused and the share panel is
     * closed, then restarts the timer in every case.
     */
    private void resumeVideo() {
        mIsInput = false;
        if (mIsPauseVideo && !mIsShowShare) {
            resumeAudioPlayer();
            mVideoProcess.resume();
            mIsPauseVideo = false;
        }
        startTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Always paired with the registration in onCreate, which runs even when the activity
        // finishes early.
        unregisterReceiver(mUploadReceiver);
        if (mVideoProcess != null) {
            mVideoProcess.destroy();
        }
        // Releases the shared exporter and clears the shared effect sequence so that the next
        // editing session starts empty.
        VideoExporter.getInstance().release();
        FilterSequenceManager.getInstance().clear();
        if (mProcessTask != null && !mProcessTask.isDisposed()) {
            mProcessTask.dispose();
            mProcessTask = null;
        }
        EventBusUtils.unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent with extras restarts the music and, if paused, the processor. A null intent
        // or one without extras changes nothing.
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            resumeAudioPlayer();
            if (mIsPauseVideo) {
                mVideoProcess.resume();
                mIsPauseVideo = false;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void shareVideo() {
        mShareLayout.setVisibility(View.VISIBLE);
        mShareLayout.setOnClickListener((v) -> {
            mShareLayout.setVisibility(View.GONE);
            mIsShowShare = false;
            resumeVideo();
        });
        pauseVideo();
        mIsShowShare = true;
        if (WeChatShareManager.getInstance().isSupported()) {
            mWeixin.setVisibility(View.VISIBLE);
            mWeixin.setOnClickListener((v) -> {
                reportVideo(2);
                mShareLayout.setVisibility(View.GONE);
                mIsShowShare = false;
                resumeVideo();
                reportStickerUse();
            });
            mFriend.setVisibility(View.VISIBLE);
            mFriend.setOnClickListener((v) -> {
                reportVideo(3);
                mShareLayout.setVisibility(View.GONE);
                mIsShowShare = false;
                resumeVideo();
                reportStickerUse();
            });
        }
        if (QQShareManager.isQQInstalled()) {
            mQq.setVisibility(View.VISIBLE);
            mQq.setOnClickListener((v) -> {
                reportVideo(4);
                mShareLayout.setVisibility(View.GONE);
                mIsShowShare = false;
                resumeVideo();
                reportStickerUse();
            });
            mQzone.setVisibility(View.VISIBLE);
            mQzone.setOnClickListener((v) -> {
                reportVideo(5);
                mShareLayout.setVisibility(View.GONE);
                mIsShowShare = false;
                resumeVideo();
                reportStickerUse();
            });
        }
        mCancel.setVisibility(View.VISIBLE);
        mCancel.setOnClickListener((v) -> {
            mShareLayout.setVisibility(View.GONE);
            mIsShowShare = false;
            resumeVideo();
        });

    }

    /**
     * Loads a file into the processor with looping and screen-sized output. Autoplay and the
     * prepared callback follow mIsPauseVideo: a paused screen stays paused after the reload,
     * otherwise the sync timer starts once the player is ready.
     */
    private void loadVideo(String path) {
        // The timer is stopped first so it does not query the player while the source is being
        // replaced.
        pauseTimer();
        VideoSource.Options config = new VideoSource.Options();
        config.setSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        config.setLooping(true);
        config.setAutoPlay(!mIsPauseVideo);
        config.setVolume(mKeepSourceAudio ? 1F : 0F);
        config.setOnPreparedListener((player) -> {
            if (!mIsPauseVideo) {
                startTimer();
            } else {
                mVideoProcess.pause();
            }
        });
        mVideoProcess.setVideoSource(Uri.parse(path), config);
    }

    @Override
    public String getPageId() {
        // The same page id is passed to every StatisticsManager call in this class.
        return "30000013";
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String eventType) {
        // Other screens can close this one by posting this string on the event bus.
        if ("event_weibo_close_activity".equals(eventType)) {
            finish();
        }
    }

    /**
     * The panel and mask are shown, and the publish controls are hidden while it is open. Nothing
     * happens if it is already showing.
     */
    private void showBeautyFilterLayout() {
        if (!mVideoFilterBeautyHelper.isShowing()) {
            mFilterShowMask.setVisibility(View.VISIBLE);
            mVideoFilterBeautyHelper.setVisible(true);
            mPublish.setVisibility(View.GONE);
            mShareMessageBar.setVisibility(View.GONE);
            mPublishLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true only if the panel was open and is now hidden. The back key relies on this to
     * decide whether to leave the screen.
     */
    private boolean hideBeautyFilterLayout() {
        boolean isHide = false;
        if (mVideoFilterBeautyHelper.isShowing()) {
            mFilterShowMask.setVisibility(View.GONE);
            mVideoFilterBeautyHelper.setVisible(false);
            mPublish.setVisibility(View.VISIBLE);
            mShareMessageBar.setVisibility(View.VISIBLE);
            mPublishLayout.setVisibility(View.VISIBLE);
            isHide = true;
        }
        return isHide;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open beauty panel. Only when nothing was closed does it leave
        // through doCancel. The key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hideBeautyFilterLayout()) {
                doCancel();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void doCancel() {
        // Leaving reports RESULT_OK to the caller before finishing.
        setResult(RESULT_OK);
        finish();
        StatisticsManager.onPageEvent("30000013", "887");
    }

    private void onPublish() {
        // When signed out, this method hands itself to ConfirmDialog.signInThen instead of
        // publishing.
        if (!UserSession.isLoggedIn()) {
            ConfirmDialog.signInThen(VideoEditActivity.this, this::onPublish);
        } else {
            // Gathers everything needed to publish into one PublishEvent inside the Flowable.
            // Playback pauses when subscribed. On success, sticker use is reported, the event is
            // posted, the main route is opened and this screen finishes. On error, playback
            // resumes and a toast is shown.
            Flowable.<PublishEvent>create((e) -> {
                PublishEvent event = new PublishEvent();
                event.videoPath = mVideoProcess.getOutputFile().getPath();
                event.audioPath = mAudioPath;
                event.sequences = mVideoProcess.getSequences();
                event.filters = mVideoProcess.getUsedFilters();
                event.keepSourceAudio = mKeepSourceAudio;
                event.watermarks = getTextStickerWatermarks();
                event.eyesLevel = mVideoFilterBeautyHelper.getEyesLevel();
                // Each beauty level falls back to the first non-zero value recorded by the camera
                // when the editor level is 0. For example editor 0 with camera infos [0, 3, 2]
                // gives 3.
                if (event.eyesLevel == 0) {
                    for (CameraActivity.UsedFilterInfo info : mCameraUsedFilterInfos) {
                        if (info.eyesLevel != 0) {
                            event.eyesLevel = info.eyesLevel;
                            break;
                        }
                    }
                }
                event.faceLevel = mVideoFilterBeautyHelper.getFaceLevel();
                if (event.faceLevel == 0) {
                    for (CameraActivity.UsedFilterInfo info : mCameraUsedFilterInfos) {
                        if (info.faceLevel != 0) {
                            event.faceLevel = info.faceLevel;
                            break;
                        }
                    }
                }
                event.whiteLevel = mVideoFilterBeautyHelper.getWhiteLevel();
                if (event.whiteLevel == 0) {
                    for (CameraActivity.UsedFilterInfo info : mCameraUsedFilterInfos) {
                        if (info.whiteLevel != 0) {
                            event.whiteLevel = info.whiteLevel;
                            break;
                        }
                    }
                }
                event.skinLevel = mVideoFilterBeautyHelper.getSkinLevel();
                if (event.skinLevel == 0) {
                    for (CameraActivity.UsedFilterInfo info : mCameraUsedFilterInfos) {
                        if (info.skinLevel != 0) {
                            event.skinLevel = info.skinLevel;
                            break;
                        }
                    }
                }

                // The filter selected in the helper is looked up by index in FilterManager's list.
                // Its id is used unless it is 0, in which case the camera's first non-zero filter
                // id applies.
                FilterExt filterExt = (FilterExt) FilterManager.getInstance().getFilters().get(mVideoFilterBeautyHelper.getFilterIndex());
                if (filterExt != null) {
                    event.filterId = filterExt.getId();
                }

                if (event.filterId == 0) {
                    for (CameraActivity.UsedFilterInfo info : mCameraUsedFilterInfos) {
                        if (info.filterId != 0) {
                            event.filterId = info.filterId;
                            break;
                        }
                    }
                }

                if (mMusic != null) {
                    event.musicId = mMusic.id;
                }
                event.mute = !mKeepSourceAudio;
                // The reverse flag comes from the shared effect sequence left by the effect
                // screen. Without a sequence or an effect it keeps the event's default.
                FilterSequenceManager.FilterSequence sequence = FilterSequenceManager.getInstance().getSequence();
                if (sequence != null && sequence.effect != null) {
                    event.reverse = sequence.effect.isReverse();
                }
                android.util.Log.e("VideoEdit", "event:" + event);
                if (mIsPublishWeiBo) {
                    // The topic string starts with the upload tag and a comma, then non-empty list
                    // topics other than the tag. The trailing comma is dropped and the added topic
                    // appended. For example tag T, list [a, T] and topic b give "T,a,b". With no
                    // list and no topic the result is "T,".
                    StringBuilder topic = new StringBuilder();
                    String tagName = getString(R.string.upload_weibo_topic);
                    topic.append(tagName);
                    topic.append(",");
                    if (mTopicList != null && mTopicList.size() > 0) {
                        for (int i = 0; i < mTopicList.size(); i++) {
                            String s = mTopicList.get(i);
                            if (!TextUtils.isEmpty(s) && !tagName.equals(s)) {
                                topic.append(s).append(",");
                            }
                        }
                        if (topic.toString().length() > 0) {
                            topic.deleteCharAt(topic.toString().length() - 1);
                        }
                        if (!TextUtils.isEmpty(mAddTopicName)) {
                            topic.append(",");
                        }
                    }
                    if (!TextUtils.isEmpty(mAddTopicName)) {
                        topic.append(mAddTopicName);
                    }
                    event.topic = topic.toString();
                    event.message = mShareMessage.getText().toString();
                    // Share type 1 marks a Weibo post with topic and caption. Type 6 marks a
                    // story, which sends neither.
                    event.shareType = 1;
                } else {
                    event.shareType = 6;
                }
                e.onNext(event);
                e.onComplete();
            }, BackpressureStrategy.DROP).compose(RxSchedulers.applySchedulers()).doOnSubscribe((subscription) -> {
                pauseVideo();
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe((event) -> {
                reportStickerUse();
                EventBusUtils.post(event);
                ARouter.getInstance().build("/main/main").withBoolean("key_show_recommend_page", true).navigation(VideoEditActivity.this);
                finish();
            }, (t) -> {
                t.printStackTrace();
                resumeVideo();
                ToastUtils.show(R.string.video_combine_failed);
            });
        }
    }

    /**
     * Pauses preview and music, then exports the processed file with sequences, filters, music,
     * audio choice and sticker watermarks. Afterwards, whether the export succeeded or failed, the
     * preview and music resume. A position above 0 shares, -1 saves.
     */
    private void reportVideo(int position) {
        mVideoProcess.pause();
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        String input = mVideoProcess.getOutputFile().getPath();
        List<TextWatermark> watermarks = getTextStickerWatermarks();
        // The start time is used to record the export duration in milliseconds as "consume" in the
        // statistics.
        long start = System.currentTimeMillis();
        mProcessTask = VideoExporter.getInstance().export(input, mVideoProcess.getSequences(), mVideoProcess.getUsedFilters(), mAudioPath, mKeepSourceAudio, watermarks).doOnSubscribe(subscription -> {
            showProgressDialog(R.string.combining);
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe((outputPath) -> {
            dismissProgressDialog();
            if (FileOperations.exists(outputPath)) {
                // The exported file is announced to the media scanner so that it appears in the
                // gallery before the user is sent to another app or shown the save toast.
                CollectionUtils.notifyMediaScanner(BaseApplication.instance, outputPath);
                if (position > 0) {
                    shareVideo(position);
                } else {
                    saveSuccess();
                }
                long consume = System.currentTimeMillis() - start;
                ArrayMap<String, String> mapStatics = new ArrayMap<>();
                mapStatics.put("consume", String.valueOf(consume));
                mapStatics.put("mute", mKeepSourceAudio ? "no" : "yes");
                if (mMusic != null) {
                    mapStatics.put("music", mMusic.id);
                }
                mapStatics.put("white", "level_" + mVideoFilterBeautyHelper.getWhiteLevel());
                mapStatics.put("skin", "level_" + mVideoFilterBeautyHelper.getSkinLevel());
                mapStatics.put("eyes", "level_" + mVideoFilterBeautyHelper.getEyesLevel());
                mapStatics.put("thin", "level_" + mVideoFilterBeautyHelper.getFaceLevel());
                FilterExt filterExt = (FilterExt) FilterManager.getInstance().getFilters().get(mVideoFilterBeautyHelper.getFilterIndex());
                if (filterExt != null) {
                    mapStatics.put("filter", String.valueOf(filterExt.getId()));
                }
                StatisticsManager.onPageEventWithParams("30000013", "2272", mapStatics);
            } else {
                ToastUtils.show(R.string.video_combine_failed);
            }
            mVideoProcess.resume();
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        }, (t) -> {
            dismissProgressDialog();
            ToastUtils.show(R.string.video_combine_failed);
            mVideoProcess.resume();
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        });
    }

    /**
     * Maps the share position to its notice dialog and a statistics parameter: 2 WeChat, 3
     * moments, 4 QQ, 5 Qzone. Any other value does nothing.
     */
    private void shareVideo(int type) {
        if (type == 2) {
            showShareDialog(2);
            Map<String, String> params = new HashMap<>();
            params.put("wechat", "1");
            StatisticsManager.onPageEventWithParams("30000013", "890", params);
        } else if (type == 3) {
            showShareDialog(3);
            Map<String, String> params = new HashMap<>();
            params.put("wechatmoment", "1");
            StatisticsManager.onPageEventWithParams("30000013", "890", params);
        } else if (type == 4) {
            showShareDialog(4);
            Map<String, String> params = new HashMap<>();
            params.put("qq", "1");
            StatisticsManager.onPageEventWithParams("30000013", "890", params);
        } else if (type == 5) {
            showShareDialog(5);
            Map<String, String> params = new HashMap<>();
            params.put("qqzone", "1");
            StatisticsManager.onPageEventWithParams("30000013", "890", params);
        }
    }

    /**
     * Shows a notice whose text names the target app. Its action button opens WeChat for types 2
     * and 3, or QQ for 4 and 5, and closes the dialog in every case.
     */
    private void showShareDialog(int type) {
        View content = LayoutInflateUtils.inflate(this, R.layout.dialog_share_notice);
        TextView shareTips = (TextView) content.findViewById(R.id.share_tips);
        TextView shareAction = (TextView) content.findViewById(R.id.share_action);
        String tips = "";
        String action = "";
        switch (type) {
            case 2:
                tips = getString(R.string.share_local_video_tips, getString(R.string.share_weixin));
                action = getString(R.string.share_action_text, getString(R.string.share_weixin));
                break;
            case 3:
                tips = getString(R.string.share_local_video_tips, getString(R.string.share_pyq));
                action = getString(R.string.share_action_text, getString(R.string.share_pyq));
                break;
            case 4:
                tips = getString(R.string.share_local_video_tips, getString(R.string.share_qq));
                action = getString(R.string.share_action_text, getString(R.string.share_qq));
                break;
            case 5:
                tips = getString(R.string.share_local_video_tips, getString(R.string.share_qq_zone));
                action = getString(R.string.share_action_text, getString(R.string.share_qq_zone));
                break;
        }
        shareTips.setText(tips);
        shareAction.setText(action);
        AlertDialogBuilder builder = AlertDialogBuilder
                .with(VideoEditActivity.this)
                .setView(content);
        Dialog dialog = builder.create();
        shareAction.setOnClickListener((v) -> {
            switch (type) {
                case 2:
                case 3:
                    WeChatShareManager.getInstance().getApi().openWXApp();
                    dialog.dismiss();
                    break;
                case 4:
                case 5:
                    QQShareManager.getInstance().openQQ(VideoEditActivity.this);
                    dialog.dismiss();
                    break;
                default:
                    dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void hideSaveToast() {
        // Slides the toast up by 65 dp over 400 ms and hides it when the animation stops.
        ViewAnimator.animate(new View[]{mSaveToast})
                .translationY(0.0F, -DensityUtils.dp2px(65))
                .duration(400L)
                .decelerate().onStop(() -> mSaveToast.setVisibility(View.GONE)).start();
    }

    private void showSaveToast() {
        // Slides the toast down from 65 dp above its place into position. Once it lands, the hide
        // animation is scheduled 2000 ms later on mWeakHandler.
        ViewAnimator.animate(new View[]{mSaveToast})
                .translationY(-DensityUtils.dp2px(65), 0.0F)
                .duration(400L)
                .decelerate().onStart(() -> mSaveToast.setVisibility(View.VISIBLE)).onStop(() -> {
            mWeakHandler.postDelayed(() -> hideSaveToast(), 2000L);
        }).start();
    }

    private void saveSuccess() {
        showSaveToast();
    }

    private void hideTopButton() {
        mTopBar.setVisibility(View.GONE);
        mRightBar.setVisibility(View.GONE);
    }

    private void showTopButton() {
        mTopBar.setVisibility(View.VISIBLE);
        mRightBar.setVisibility(View.VISIBLE);
    }

    /**
     * Registers the upload receiver for a single broadcast action. onDestroy unregisters it.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.weibo.original.send.praise.result");
        registerReceiver(mUploadReceiver, intentFilter);
    }

    /**
     * Adds a new text sticker over the preview. All other stickers' controls are turned off first,
     * so only the new one shows them.
     */
    public void showTextSticker(String inputText, int textColor) {
        hideStickerController();
        StickerView sticker = new StickerView(this);
        sticker.setContent(inputText, 2);
        sticker.setTextColor(textColor);
        // The plain tag holds the sticker's insertion index, and the R.id.sticker tag holds its
        // original text.
        sticker.setTag(mTextContainer.getChildCount());
        sticker.setTag(R.id.sticker, inputText);
        sticker.setOnStickerClickListener(() -> {

            // Tapping a sticker moves it to the end of the child list so it is drawn on top. It
            // then becomes mEditingSticker and its text and colour are sent to TextInputActivity
            // for editing.
            for (int i = 0; i < mTextContainer.getChildCount(); i++) {
                View child = mTextContainer.getChildAt(i);
                if (child == sticker) {
                    mTextContainer.removeView(child);
                    break;
                }
            }
            mTextContainer.addView(sticker);
            mEditingSticker = sticker;
            hideTopButton();
            mIsInput = true;
            Intent intent = new Intent(VideoEditActivity.this, TextInputActivity.class);
            intent.putExtra("KEY_WORDS", sticker.getText());
            intent.putExtra("KEY_COLOR", sticker.getTextColor());
            startActivityForResult(intent, ADD_WORDS);
            StatisticsManager.onPageEvent("30000013", "2016");
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The sticker is aligned top and bottom to the processing view, so its layout spans the
        // preview height.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.processing_view);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.processing_view);
        mTextContainer.addView(sticker, params);
        PointF pf = sticker.getTextOriginalSize();
        // Centres the sticker in the preview. For example a 720-wide preview and a 200-wide text
        // give x = 360 - 100 = 260. The subtraction truncates to int.
        int x = mVideoProcess.getContainerView().getPreviewWidth() / 2;
        int y = mVideoProcess.getContainerView().getPreviewHeight() / 2;
        if (pf != null) {
            x -= pf.x / 2;
            y -= pf.y / 2;
        }
        sticker.setPosition(x, y);
    }

    /**
     * Turns off the controls drawn around every sticker child and redraws it. Children of other
     * types are skipped.
     */
    private void hideStickerController() {
        int count = mTextContainer.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View child = mTextContainer.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView sv = (StickerView) child;
                    sv.setShowDrawController(false);
                    sv.invalidate();
                }
            }
        }
    }

    /**
     * Turns each sticker into an image watermark in video pixels. The sticker bitmap is cropped to
     * the rectangle between vertex 0 (top-left) and vertex 1 (bottom-right), saved to a file, and
     * scaled by the video-to-container width ratio. For example a 720 video in a 360 container
     * gives ratio 2, so vertex (50, 100) becomes (100, 200) with scale 2.
     */
    private List<TextWatermark> getTextStickerWatermarks() {
        List<TextWatermark> textStickerList = new ArrayList<>();
        int count = mTextContainer.getChildCount();
        if (count > 0) {
            int drawContainerWidth = mTextContainer.getWidth();
            float ratio = mVideoProcess.getVideoWidth() * 1.0f / drawContainerWidth;
            for (int i = 0; i < count; i++) {
                View child = mTextContainer.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView sv = (StickerView) child;
                    Point[] points = sv.getVertexCoordinate();
                    String path = FileUtils.saveBitmap(Bitmap.createBitmap(sv.getBitmap(), points[0].x,
                            points[0].y, points[1].x - points[0].x, points[1].y - points[0].y));
                    // A sticker is skipped when its bitmap file was not written.
                    if (FileOperations.exists(path)) {
                        TextWatermark watermark = new TextWatermark();
                        watermark.path = path;
                        watermark.x = (int) (points[0].x * ratio);
                        watermark.y = (int) (points[0].y * ratio);
                        watermark.scale = ratio;
                        textStickerList.add(watermark);
                    }
                }
            }
        }
        return textStickerList;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CutMusicInfoEvent cutMusicInfoEvent) {
        // Music chosen from the camera screen is ignored here. For this screen, the path and track
        // are stored. resumeAudioPlayer reads mAudioPath, so the next resume after a pause plays
        // the new track.
        if(!cutMusicInfoEvent.mIsFromCamera) {
            mAudioPath = cutMusicInfoEvent.mCutMusicPath;
            mMusic = cutMusicInfoEvent.mMusic;
            mMusicName.setText(mMusic.name);
            ImageLoader2.load(cutMusicInfoEvent.mMusic.photo).radius(16).placeholder(R.drawable.shoot_button_music_normal).into(mMusicCover);
            changeMusicBtnState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ControlVideoEvent controlVideoEvent) {
        // Pause and resume sent over the bus repeat pauseVideo and resumeVideo without checking
        // mIsInput or mIsShowShare. Resume restarts playback only if it was paused, and restarts
        // the timer either way.
        if (controlVideoEvent.mPause) {
            pauseTimer();
            stopAudioPlayer();
            mVideoProcess.pause();
            mIsPauseVideo = true;
        } else if (controlVideoEvent.mResume) {
            if (mIsPauseVideo) {
                resumeAudioPlayer();
                mVideoProcess.resume();
                mIsPauseVideo = false;
            }
            startTimer();
        }
    }

}
