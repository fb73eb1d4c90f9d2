/*
 * Plays one song passed in through the launching intent, showing its cover, artists and synced
 * lyrics, and lets the user pick a start point and cut the song from there to its end. onCreate
 * builds the player and wires the views, then asks the API for the song's stream; on failure it
 * falls back to a cached copy, and updateView hands the stream path to MediaPlayer for async
 * preparation. onPrepared seeks to the song's anchor point and starts playback, after which a
 * self-repeating handler message keeps the seek bar and lyrics in step with the player. Two seek
 * bars, the lyric view and the play button all drive the player through start, pause and seekTo,
 * which share mCurrentState. Cutting downloads the song if it is not cached, runs the cutter off
 * the main thread, and posts the result on the event bus before finishing.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ezandroid.library.image.ImageLoader2;
import com.github.florent37.viewanimator.ViewAnimator;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.R2;
import com.sina.weibocamera.camerakit.manager.api.CameraKitManager;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.entity.MusicStream;
import com.sina.weibocamera.camerakit.model.event.CutMusicInfoEvent;
import com.sina.weibocamera.camerakit.ui.view.CustomSeekBar;
import com.sina.weibocamera.camerakit.ui.view.LyricView;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.utils.CollectionUtils;
import com.sina.weibocamera.common.utils.task.AsyncTaskBase;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.LogUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.IntUtils;
import com.sina.weibocamera.common.utils.DensityUtils;
import com.sina.weibocamera.common.utils.FileUtils;
import com.sina.weibocamera.common.network.cache.CacheCallback;
import com.sina.weibocamera.common.network.cache.CacheManager;
import com.sina.weibocamera.common.network.task.FileDownloader;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.weibo.av.tools.AudioCutter;

import java.io.IOException;

/**
 * Listens to its own MediaPlayer for prepare, seek-complete, buffering and completion events; only
 * prepare and seek-complete have bodies.
 */
public class MusicPlayActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "MusicPlayActivity";
    /**
     * Joined with the music id to key the cached Music, so each song gets its own cache entry.
     */
    private static final String KEY_CACHE = "music_info_cache_";

    /**
     * Playback state machine: IDLE until the player is ready, then PREPARED, after which PLAY and
     * PAUSE alternate; start only leaves PAUSE or PREPARED, and pause only leaves PLAY.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_PLAY = 2;
    private static final int STATE_PAUSE = 3;
    private static final int STATE_PREPARED = 4;

    private static final int MSG_UPDATE_SEEK_BAR = 1;

    @BindView(R2.id.lyric_view)
    LyricView mLyricView;

    @BindView(R2.id.song_cover)
    RoundedImageView mSongCover;

    @BindView(R2.id.song_name)
    TextView mSongName;

    @BindView(R2.id.singer_name)
    TextView mSingerName;

    @BindView(R2.id.current_time)
    TextView mCurrentTime;

    @BindView(R2.id.seek_bar)
    CustomSeekBar mSeekBar;

    @BindView(R2.id.total_time)
    TextView mTotalTime;

    @BindView(R2.id.play_view)
    ImageView mPlayView;

    @BindView(R2.id.bg)
    ImageView mBg;

    @BindView(R2.id.cancel)
    TextView mCancel;

    @BindView(R2.id.cut_music_bar)
    View mCutBar;

    @BindView(R2.id.cut_music)
    TextView mCutMusic;

    @BindView(R2.id.bottom_bar)
    RelativeLayout mBottomBar;

    @BindView(R2.id.cut_seek_bar)
    CustomSeekBar mCutSeekBar;

    @BindView(R2.id.error_view)
    ErrorView mEmptyView;

    /**
     * Each MSG_UPDATE_SEEK_BAR copies the player position into the seek bar and lyrics, then
     * reposts itself 50 ms later while the state is PLAY. Once pause changes the state, the next
     * message does not repost, so the loop stops by itself and start must post a new first
     * message.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SEEK_BAR:
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        int currentPosition = mMediaPlayer.getCurrentPosition();
                        updateSeekBar(currentPosition);
                        updateLyricProgress(currentPosition);
                    }
                    // Checked apart from isPlaying, so a tick that arrives before the player
                    // reports playing still keeps the loop alive.
                    if (mCurrentState == STATE_PLAY) {
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 50);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private Music mMusic;
    /**
     * Full-scale value of the main seek bar, read once in initView; positions convert as ms *
     * mSeekBarMax / mSongDuration.
     */
    private int mSeekBarMax;
    /**
     * While true, updateSeekBar leaves the thumb and time label alone, so playback ticks do not
     * fight the user's drag.
     */
    private boolean mTouchSeekBar;
    /**
     * Song length in ms, taken from the prepared player; it stays zero until onPrepared, which is
     * why the early conversions check for zero.
     */
    private int mSongDuration;

    // default state is STATE_IDLE
    private int mCurrentState = STATE_IDLE;

    private MediaPlayer mMediaPlayer;

    private FileDownloader mDownloader;

    /**
     * Blocks a second cut request while one is running; the download callback and both cut
     * outcomes clear it.
     */
    private boolean mIsCutting;
    /**
     * Marks a pause made by tapping, so onResume and onSeekComplete do not restart playback
     * against the user's choice.
     */
    private boolean mIsClickPaused;

    /**
     * Cover rotation: each start builds a new animator, and pause cancels the latest one.
     */
    private ViewAnimator mAnimator;
    /**
     * Not used here beyond being copied into the cut event.
     */
    private boolean mIsFromCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        ButterKnife.bind(this);

        // The music extra must be present, because initView reads mMusic straight away.
        mMusic = (Music) getIntent().getSerializableExtra("music");
        mIsFromCamera = getIntent().getBooleanExtra("key_is_from_camera", false);
        // The player and views are set up before initMusicInfo, because its callbacks and the
        // error view's retry both use them.
        initMediaPlayer();
        initView();
        initMusicInfo();
        initDownloader();
    }

    @Override
    public String getPageId() {
        return "30000218";
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        // Looping restarts the song at its end, so the state stays PLAY and the progress loop
        // keeps running.
        mMediaPlayer.setLooping(true);
    }

    private void initDownloader() {
        mDownloader = new FileDownloader(BaseApplication.instance);
        // The downloader resumes interrupted downloads and shows its progress.
        mDownloader.setResumable(true);
        mDownloader.setShowProgress(true);
    }

    private void initView() {
        mPlayView.setOnClickListener(v -> {
            if (mCurrentState == STATE_PLAY) {
                mIsClickPaused = true;
                pause();
            } else if (mCurrentState == STATE_PAUSE || mCurrentState == STATE_PREPARED) {
                mIsClickPaused = false;
                start();
            }
        });

        // Each artist name is followed by a space, e.g. ["A", "B"] gives "A B "; a null or empty
        // list shows the fixed unknown-singer text instead.
        StringBuilder sb = new StringBuilder();
        if (mMusic.artist != null && mMusic.artist.size() > 0) {
            for (String name : mMusic.artist) {
                sb.append(name).append(" ");
            }
        } else {
            sb.append("未知歌手");
        }

        mSingerName.setText(sb.toString());
        mSongName.setText(mMusic.name);
        ImageLoader2.load(mMusic.photo)
                .placeholder(R.drawable.shoot_button_music_normal)
                .into(mSongCover);

        // The same photo is loaded twice: sharp into the cover and blurred into the background.
        ImageLoader2.load(mMusic.photo)
                .blur(10)
                .placeholder(R.drawable.musci_play_bg)
                .radius(64)
                .into(mBg);

        // Read from the layout rather than hard-coded, so every progress conversion follows the
        // bar's actual max.
        mSeekBarMax = mSeekBar.getMax();
        // Both bars stay non-seekable until updateView has a playable stream.
        mSeekBar.setIsSeekEnable(false);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the thumb even during a drag; with a 200000 ms song, max 1000
                // and progress 150, int math gives 30000 ms, shown as "00:30".
                mCurrentTime.setText(formatTime(mSongDuration * progress / mSeekBarMax));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTouchSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTouchSeekBar = false;
                int progress = seekBar.getProgress();
                // Keeps the cut marker at or before the playback position: releasing the main
                // thumb ahead of the marker pulls the marker back to it.
                if (progress < mCutSeekBar.getProgress()) {
                    mCutSeekBar.setProgress(progress);
                }
                // Pausing before the seek lets onSeekComplete restart playback, unless the user
                // had paused by tapping.
                if (mCurrentState == STATE_PLAY) {
                    pause();
                }
                // Converts progress back to ms with float math and rounding; progress 150 of 1000
                // on a 200000 ms song seeks to 30000 ms.
                mMediaPlayer.seekTo(Math.round(progress * 1.0f * mSongDuration / mSeekBarMax));
            }
        });

        mCutSeekBar.setIsSeekEnable(false);
        mCutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging the marker past the playback thumb pushes the thumb along with it. Only
                // user drags do this, so the setProgress calls from the other listeners cause no
                // feedback.
                if (fromUser && progress > mSeekBar.getProgress()) {
                    mSeekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // After a forward drag the thumb equals the marker, so playback jumps to the new
                // cut start; dragging the marker backward leaves playback where it is.
                if (progress >= mSeekBar.getProgress()) {
                    mTouchSeekBar = false;
                    if (mCurrentState == STATE_PLAY) {
                        pause();
                    }
                    mMediaPlayer.seekTo(Math.round(progress * 1.0f * mSongDuration / mSeekBarMax));
                }
            }
        });

        mCancel.setOnClickListener(v -> {
            StatisticsManager.onPageEvent("30000218", "2269");
            finish();
        });

        mCutMusic.setOnClickListener(v -> {
            StatisticsManager.onPageEvent("30000218", "2268");
            cutMusic();
        });

        // The lyric view reports a time in ms: both bars move to it and the player seeks there.
        // The listener is ignored until the duration is known, which avoids dividing by zero.
        mLyricView.setITouchLyricListener(progress -> {
            if (mSongDuration != 0) {
                mSeekBar.setProgress(Math.round(progress * 1.0f * mSeekBarMax / mSongDuration));
                mCutSeekBar.setProgress(Math.round(progress * 1.0f * mSeekBarMax / mSongDuration));
                if (mCurrentState == STATE_PLAY) {
                    pause();
                }
                mMediaPlayer.seekTo((int) progress);
            }
        });

        // Tapping the error view retries the whole stream request.
        mEmptyView.setOnClickListener(v -> initMusicInfo());

        // Posted so it runs after layout, once the main bar's width, left edge and bottom are
        // measured. The cut bar takes the same width and left margin, so its scale lines up with
        // the main bar, and sits above the bottom bar, offset by the main bar's bottom plus 4 dp.
        getWindow().getDecorView().post(() -> {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSeekBar.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = mSeekBar.getBottom() + DensityUtils.dp2px(4.0f);
            params.leftMargin = mSeekBar.getLeft();
            params.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
            mCutSeekBar.setLayoutParams(params);
            mCutSeekBar.setVisibility(View.VISIBLE);
        });
    }

    private void initMusicInfo() {
        // A non-empty stream is cached with the whole Music and shown, while an empty one closes
        // the screen. An API error tries the cache first, then falls through to the default error
        // handling.
        mEmptyView.setState(ErrorView.STATE_LOADING);
        CameraKitManager.getApi()
                .getMusicStream(mMusic.id)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultSubscriber<MusicStream>(this) {
                    @Override
                    protected void onSuccess(MusicStream data) {
                        if (!TextUtils.isEmpty(data.stream)) {
                            mMusic.musicStream = data;
                            CacheManager.getInstance().put(KEY_CACHE + mMusic.id, mMusic);
                            updateView();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        getCache();
                        return super.onError(e);
                    }
                });
    }

    private void getCache() {
        CacheManager.getInstance().load(KEY_CACHE + mMusic.id, new CacheCallback<Music>() {
            @Override
            public void onSuccess(Music data) {
                // A cache miss keeps the intent's Music, so updateView shows the network error
                // unless that Music already has a stream.
                if (data != null) {
                    mMusic = data;
                }
                updateView();
            }

            @Override
            public void onError(Exception e) {
                updateView();
            }
        });
    }

    private void updateView() {
        // Without a stream URL, all playback and cut controls are hidden and the error view offers
        // a retry.
        if (mMusic != null && mMusic.musicStream != null && !TextUtils.isEmpty(mMusic.musicStream.stream)) {
            mLyricView.setLyricString(mMusic.musicStream.lyric);

            String path = mMusic.musicStream.stream;
            // A downloaded local copy is played instead of streaming the URL.
            if (mMusic.haveCache()) {
                path = mMusic.getFinalPath();
            }
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDataSource(path);
                    // prepareAsync returns at once and onPrepared continues the flow. On
                    // IOException the error is only logged and the state stays IDLE, so the play
                    // button does nothing.
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnPreparedListener(this);
                }
            } catch (IOException e) {
                LogUtils.e(TAG, e);
            }

            mCutSeekBar.setIsSeekEnable(true);
            mSeekBar.setIsSeekEnable(true);

            mCutMusic.setVisibility(View.VISIBLE);
            mLyricView.setVisibility(View.VISIBLE);
            mCutBar.setVisibility(View.VISIBLE);
            mCutSeekBar.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            mEmptyView.setState(ErrorView.STATE_HIDDEN);
        } else {
            mEmptyView.setState(ErrorView.STATE_NETWORK_ERROR);
            mCutMusic.setVisibility(View.GONE);
            mLyricView.setVisibility(View.GONE);
            mCutBar.setVisibility(View.GONE);
            mCutSeekBar.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果上次点击了暂停播放按钮，则不继续播放
        if (mCurrentState == STATE_PAUSE && !mIsClickPaused) {
            start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A lifecycle pause leaves mIsClickPaused false, so onResume resumes playback.
        if (mCurrentState == STATE_PLAY) {
            pause();
        }
    }

    private void updateSeekBar(int currentTime) {
        if (!mTouchSeekBar) {
            mCurrentTime.setText(formatTime(currentTime));
            if (mSongDuration != 0) {
                mSeekBar.setProgress(Math.round(currentTime * 1.0f * mSeekBarMax / mSongDuration));
            }
        }
    }

    private void updateLyricProgress(int currentTime) {
        mLyricView.setCurrentTimeMillis(currentTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending tick is removed before release, and the field is nulled so that any later
        // tick skips the player.
        mHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The duration is only reliable from this point, so every ms-to-progress conversion
        // depends on this callback having run.
        mCurrentState = STATE_PREPARED;
        mSongDuration = mp.getDuration();
        // anchor_point is in seconds: an anchor of 30 on a 200000 ms song with max 1000 puts both
        // bars at 150 and seeks to 30000 ms. The start call below sets PLAY, so the start from
        // onSeekComplete after this seek does nothing.
        mCutSeekBar.setProgress(Math.round(mMusic.musicStream.anchor_point * 1000.0f * mSeekBarMax / mSongDuration));
        mSeekBar.setProgress(Math.round(mMusic.musicStream.anchor_point * 1000.0f * mSeekBarMax / mSongDuration));
        mMediaPlayer.seekTo(Math.round(mMusic.musicStream.anchor_point * 1000.0f));
        mTotalTime.setText(formatTime(mSongDuration));
        start();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Resumes after every seek unless the user paused by tapping; start ignores calls outside
        // PAUSE and PREPARED.
        if (!mIsClickPaused) {
            start();
        }
    }

    private void start() {
        if (mCurrentState == STATE_PAUSE || mCurrentState == STATE_PREPARED) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAY;
            // Kicks off the progress loop, whose first tick comes 10 ms later.
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 10);
            mPlayView.setImageResource(R.drawable.selector_music_play_state);
            // A repeat count of -1 turns the cover forever, one full turn every 10 s.
            mAnimator = ViewAnimator.animate(mSongCover).rotation(0.0f, 359.0f).duration(10000L).interpolator(new LinearInterpolator()).repeatCount(-1).repeatMode(1).start();
        }
    }

    private void pause() {
        if (mCurrentState == STATE_PLAY) {
            // The state changes before the player pauses, so the handler loop stops reposting.
            mCurrentState = STATE_PAUSE;
            mMediaPlayer.pause();
            mPlayView.setImageResource(R.drawable.selector_music_pause_state);
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }
    }

    private void cutMusic() {
        // Cutting needs a stream; without one, the download-failed toast is shown.
        if (mMusic == null || mMusic.musicStream == null || TextUtils.isEmpty(mMusic.musicStream.stream)) {
            ToastUtils.show(R.string.music_download_failed);
            return;
        }
        if (!mIsCutting) {
            mIsCutting = true;

            if (mMusic.haveCache()) {
                actionCut();
            } else if (NetworkUtils.isNetworkAvailable(this)) {
                showProgressDialog(getString(R.string.music_downloading));
                // The callback dismisses the dialog and clears the flag whatever the state. Only
                // DONE goes on to cut, and only FAILED shows a toast.
                mDownloader.download(mMusic, (url, state) -> {
                    dismissProgressDialog();
                    mIsCutting = false;
                    if (state == FileDownloader.STATE_DONE) {
                        actionCut();
                    } else if (state == FileDownloader.STATE_FAILED) {
                        ToastUtils.show(R.string.music_download_failed);
                    }
                });
            } else {
                mIsCutting = false;
                ToastUtils.show(R.string.network_error);
            }
        }
    }

    /**
     * Cuts the song in the background; cutPath and result are written in doInBackground and read
     * in onPostExecute.
     */
    private void actionCut() {
        new AsyncTaskBase() {
            String cutPath = "";
            int result = -1;

            @Override
            protected void onPreExecute() {
                showProgressDialog(getString(R.string.music_cutting));
            }

            @Override
            protected void doInBackground() {
                // The output name is four random characters plus a timestamp suffix.
                cutPath = (FileUtils.randomName(4) + CollectionUtils.timestampSuffix());
                float duration = mSongDuration * 0.001f;
                // The duration is in seconds, and the marker's progress times 0.001 scales it:
                // progress 150 on a 200.0 s song gives a start of 30.0, rounded to one decimal.
                float start = IntUtils.roundFloat(mCutSeekBar.getProgress() * 0.001f * duration, 1);
                // length is what remains after the start: 200.0 − 30.0 = 170.0.
                float length = IntUtils.roundFloat(duration - start, 1);

                // Reads the local final path, so a cached or downloaded copy must exist; a result
                // of 0 means success.
                result = AudioCutter.getInstance(MusicPlayActivity.this).cut(mMusic.getFinalPath(), cutPath, start, length);
            }

            @Override
            protected void onPostExecute() {
                dismissProgressDialog();
                // On success, posts the song, cut path and camera flag, then closes the screen; on
                // failure, shows a toast and stays open for another try.
                if (result == 0) {
                    CutMusicInfoEvent event = new CutMusicInfoEvent();
                    event.mMusic = mMusic;
                    event.mCutMusicPath = cutPath;
                    event.mIsFromCamera = mIsFromCamera;
                    EventBusUtils.post(event);
                    mIsCutting = false;
                    MusicPlayActivity.this.finish();
                } else {
                    mIsCutting = false;
                    ToastUtils.show(R.string.music_cut_failed);
                }
            }
        }.execute();
    }

    /**
     * Splits ms into whole minutes and seconds, each padded to two digits: 125000 ms gives
     * "02:05", and minutes above 99 print in full, so 6000000 ms gives "100:00".
     */
    private String formatTime(long millis) {
        long minute = millis / 1000 / 60;
        long second = millis / 1000 % 60;
        StringBuilder sb = new StringBuilder();
        if (minute < 10) {
            sb.append("0").append(minute).append(":");
        } else {
            sb.append(minute).append(":");
        }
        if (second < 10) {
            sb.append("0").append(second);
        } else {
            sb.append(second);
        }
        return sb.toString();
    }

}
