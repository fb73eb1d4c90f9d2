/*
 * Plays video on a TextureView by wrapping an IjkMediaPlayer, tracking a PlayerState in an
 * AtomicReference and pushing each change to a PlayerController. Callers set a data source and
 * controller, then call play or playWithNetworkCheck. startPlayer chooses between resume, restart
 * from zero, or prepare, and the native callbacks (onPrepared, onCompletion, onSeekComplete,
 * onError, onInfo) move the state on. When not single-play, sources may go through the
 * application's HttpProxyCacheServer, and isCacheComplete looks for a cache file named by a hash
 * of videoId, which lets play proceed offline. A main-looper task polls the position every 50 ms
 * to feed progress and fire PlayCallback events; after release the native player is null and most
 * calls fall through their null checks.
 */
package com.sina.weibocamera.ui.view.video;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.common.utils.DelayHandler;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.FileOperations;
import com.sina.weibocamera.common.utils.FileUtils;
import com.sina.weibocamera.common.utils.HashUtil;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.view.dialog.AlertDialogBuilder;
import com.weibo.balloonfish.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import cn.ezandroid.ezpermission.Permission;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer extends ScalableTextureView implements TextureView.SurfaceTextureListener, Serializable,
    IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
    IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener,
    IMediaPlayer.OnVideoSizeChangedListener {
    /**
     * getState reports IDLE instead of this value once mediaPlayer has been nulled by release.
     */
    private final AtomicReference<PlayerState> state = new AtomicReference<>();
    private IjkMediaPlayer mediaPlayer;
    private Surface surface;

    private PlayerController controller;

    private String dataSource;
    /**
     * Starts at 1 and getDuration clamps it to at least 1, so the progress division in
     * updateProgress never divides by zero.
     */
    private int duration = 1;
    /**
     * Last polled position in milliseconds; getCurrentPosition returns this cached value, not a
     * live read.
     */
    private int currentPosition;

    private IMediaPlayer.OnErrorListener errorListener;
    private PlayCallback playCallback;
    /**
     * Together with startReported, makes onPlayed3Seconds and onPlayStarted fire once per source,
     * or once per restart seek.
     */
    private boolean playReported;
    private boolean startReported;
    //seek完成后是否继续播放
    private boolean startAfterSeek = true;

    /**
     * While true, startPlayer does nothing and onPrepared resets instead of starting.
     */
    private boolean jumpPaused;

    private String videoId;
    private HttpProxyCacheServer proxyServer;

    private Dialog networkDialog;
    private DelayHandler mainHandler = new DelayHandler(Looper.getMainLooper());

    /**
     * When the proxy reports the current file fully downloaded and the device is online, asks for
     * the next video to be preloaded.
     */
    private CacheListener downloadListener = (cacheFile, url, percentsAvailable) -> {
        if (percentsAvailable == 100 && NetworkUtils.isConnected(CameraApplication.instance)) {
            EventBusUtils.postEvent("event_download_next_video");
        }
    };
    private Runnable progressTask = () -> updateProgress();


    private Activity activity;
    private boolean singlePlay;

    private Permission permissionHelper;


    public VideoPlayer(Activity activity) {
        super(activity);
        this.activity = activity;
        initPlayer();
    }

    /**
     * @param singlePlay 视频是否只用循环播放一次。false循环播放，true播放完结束
     */
    public VideoPlayer(Activity activity, boolean singlePlay) {
        super(activity);
        this.activity = activity;
        this.singlePlay = singlePlay;
        permissionHelper = new Permission(Permission.STORAGE);
        initPlayer();
    }

    /**
     * Looping is on unless singlePlay; the one-argument constructor leaves singlePlay false, so
     * those players loop. The surface listener is registered so setSurface runs once the texture
     * exists.
     */
    private void initPlayer() {
        proxyServer = ((CameraApplication) CameraApplication.instance).getProxyServer();
        super.setSurfaceTextureListener(this);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(!singlePlay);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "", 1L);
        state.set(PlayerState.IDLE);
    }


    /**
     * videoId is kept; it names the cache file and becomes the flagid parameter.
     * Position and report flags are cleared so each source reports start and 3 seconds once. An
     * empty source only resets the native player.
     */
    public void setDataSource(String dataSource, String videoId) {
        if (mediaPlayer == null) return;
        this.videoId = videoId;
        this.dataSource = dataSource;

        currentPosition = 0;
        playReported = false;
        startReported = false;

        if (TextUtils.isEmpty(this.dataSource)) {
            mediaPlayer.reset();
        } else {
            if (permissionHelper == null) permissionHelper = new Permission(Permission.STORAGE);
            try {
                // The plain source is used for single play, with no proxy server, or when
                // permissionHelper.available(activity) returns false.
                if (singlePlay || proxyServer == null || !permissionHelper.available(activity)) {
                    mediaPlayer.setDataSource(this.dataSource);
                } else {
                    try {
                        // Detaches the shared listener before attaching it to the new URL, so 100%
                        // events come from the current source.
                        proxyServer.unregisterCacheListener(downloadListener);
                        // An already complete cache posts the same preload event the listener
                        // would have posted at 100%.
                        boolean isCached = isCacheComplete(videoId);
                        if (isCached && NetworkUtils.isConnected(CameraApplication.instance)) {
                            EventBusUtils.postEvent("event_download_next_video");
                        }
                        String proxyUrl = proxyServer.getProxyUrl(buildProxyUrl(this.dataSource));
                        proxyServer.registerCacheListener(downloadListener, buildProxyUrl(this.dataSource));
                        mediaPlayer.setDataSource(proxyUrl);
                    } catch (Exception e) {
                        mediaPlayer.setDataSource(this.dataSource);
                    }
                }
                // State becomes INITIALIZED only after a successful setDataSource; an IOException
                // leaves the previous state.
                mediaPlayer.setLooping(!singlePlay);
                state.set(PlayerState.INITIALIZED);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offline, single-play always refuses, and looping play proceeds only from a complete cache.
     * onPlayRequested fires only when playback is actually attempted.
     */
    public void play() {
        if (!NetworkUtils.isConnected(CameraApplication.instance)) {
            if (singlePlay) {
                ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                return;
            }
            boolean cacheComplete = isCacheComplete(videoId);
            if (!cacheComplete) {
                ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                return;
            }
        }
        startPlayer();
        if (playCallback != null) {
            playCallback.onPlayRequested();
        }
    }

    /**
     * Fires the same onPlayRequested callback as play, then togglePause, which resets the player
     * if it is not STARTED.
     */
    public void pausePlayback() {
        if (playCallback != null) {
            playCallback.onPlayRequested();
        }

        togglePause();
    }

    /**
     * PlayPolicy.current is read through the class, so one choice covers every player. Wifi is
     * checked first, then mobile data, then no network.
     */
    public void playWithNetworkCheck() {
        if (singlePlay) {
            if (!NetworkUtils.isConnected(CameraApplication.instance)) {
                ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                if (controller != null) {
                    controller.onStateChanged(PlayerState.IDLE);
                    controller.setLoading(false);
                }
                return;
            }
            startPlayer();
            return;
        }
        boolean wifi = NetworkUtils.isWifi(CameraApplication.instance);//wifi > 4g > nowifi
        if (wifi) {
            // On wifi a previous refusal is cleared, so the next mobile session asks again.
            if (PlayPolicy.current == PlayPolicy.MOBILE_DENIED) PlayPolicy.current = PlayPolicy.DEFAULT;//恢复默认
            startPlayer();
        } else if (NetworkUtils.isMobile(CameraApplication.instance)) {
            // MOBILE_ALLOWED plays straight away; MOBILE_DENIED does nothing and shows no message;
            // any other policy asks with a dialog.
            if (PlayPolicy.current == PlayPolicy.MOBILE_ALLOWED) {
                startPlayer();
            } else if (PlayPolicy.current != PlayPolicy.MOBILE_DENIED) {//流量播放，需弹窗提醒
                // The dialog is built once per player and reused; choosing a button sets the
                // policy that later calls read.
                if (networkDialog == null) {
                    networkDialog = AlertDialogBuilder.with(activity)
                            .setMessage(R.string.video_play_net_tips, Gravity.CENTER)
                            .setCancelable(false)
                            .setPositiveButton(R.string.auto_play, (dialog, which) -> {
                                dialog.dismiss();
                                PlayPolicy.current = PlayPolicy.MOBILE_ALLOWED;
                                startPlayer();
                            })
                            .setNegativeButton(R.string.no_auto_play, (dialog, which) -> {
                                dialog.dismiss();
                                PlayPolicy.current = PlayPolicy.MOBILE_DENIED;//不播放
                            })
                            .create();
                }
                if (!networkDialog.isShowing()) networkDialog.show();
            }
        } else {
            // Offline, a complete cache still plays unless mobile play was refused; a refusal is
            // cleared here and the user gets the network toast.
            boolean cacheComplete = isCacheComplete(videoId);
            if (cacheComplete && PlayPolicy.current != PlayPolicy.MOBILE_DENIED) {
                startPlayer();
            } else {
                if (PlayPolicy.current == PlayPolicy.MOBILE_DENIED) PlayPolicy.current = PlayPolicy.DEFAULT;//恢复默认
                ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
                if (controller != null) {
                    controller.onStateChanged(PlayerState.IDLE);
                    controller.setLoading(false);
                }
            }
        }
    }

    /**
     * Does nothing when already STARTED or jumpPaused, but the controller is still told the
     * current state. A player still PREPARING is not prepared a second time.
     */
    private void startPlayer() {
        if (mediaPlayer != null && state.get() != PlayerState.STARTED && !jumpPaused) {
            // PAUSED resumes in place; COMPLETED rewinds and starts; IDLE reattaches the surface
            // and reloads the source before preparing, since reset cleared the native player;
            // other states except PREPARING prepare.
            if (isPaused()) {
                mediaPlayer.start();
                state.set(PlayerState.STARTED);
            } else if (PlayerState.COMPLETED == state.get()) {
                // The rewind is skipped at position 0, and startAfterSeek makes onSeekComplete
                // start playback and reset the report flags.
                if (mediaPlayer.getCurrentPosition() > 0) {
                    startAfterSeek = true;
                    mediaPlayer.seekTo(0);
                }

                mediaPlayer.start();
                state.set(PlayerState.STARTED);
            } else if (state.get() == PlayerState.IDLE) {
                mediaPlayer.setSurface(surface);
                setDataSource(dataSource, videoId);
                prepare();
            } else if (state.get() != PlayerState.PREPARING) {
                prepare();
            }

            // Begins the 50 ms polling chain and runs one poll immediately.
            startProgressUpdates();
            updateProgress();
        }
        if (controller != null) {
            controller.onStateChanged(state.get());
        }
    }


    /**
     * Only STARTED is paused. Any other state resets to IDLE, so, for example, calling this while
     * PAUSED discards the loaded source and the next startPlayer prepares again.
     */
    public void togglePause() {
        if (mediaPlayer != null && PlayerState.STARTED == state.get()) {
            mediaPlayer.pause();
            state.set(PlayerState.PAUSED);
            if (controller != null) {
                controller.onStateChanged(state.get());
            }
        } else if (mediaPlayer != null) {
            reset();
        }
    }

    /**
     * true pauses, or resets, immediately; false only clears the flag and does not resume.
     */
    public void setNeedJumpPause(boolean jump) {
        jumpPaused = jump;
        if (jumpPaused) {
            togglePause();
        }
    }

    /**
     * duration drops to 0 so the next getDuration reads it again from the new source. After
     * release the controller is told END, because state is no longer changed here.
     */
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            state.set(PlayerState.IDLE);
        }
        if (controller != null) {
            controller.onStateChanged(state.get());
        }
        errorListener = null;
        duration = 0;
    }

    /**
     * Polling stops before mediaPlayer is nulled, and the controller sees END before the callbacks
     * are dropped.
     */
    public void release() {
        stopProgressUpdates();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            state.set(PlayerState.END);
        }
        releaseSurface();
        if (controller != null) {
            controller.onStateChanged(state.get());
        }
        mediaPlayer = null;
        errorListener = null;
        playCallback = null;

        duration = 0;
    }

    public boolean isPaused() {
        return mediaPlayer != null && PlayerState.PAUSED == state.get();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Re-reads the native duration while it is 1 or less, then clamps. Example: before preparing,
     * native 0 becomes 1; once it reports 12000, that value is kept.
     */
    public int getDuration() {
        if (duration <= 1 && mediaPlayer != null) {
            duration = (int) mediaPlayer.getDuration();
        }
        duration = duration > 1 ? duration : 1;
        return duration;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        this.errorListener = l;
    }

    public void setPlayCallback(PlayCallback listener) {
        this.playCallback = listener;
    }

    public PlayerController getController() {
        return controller;
    }

    public void setController(PlayerController controller) {
        this.controller = controller;
        if (controller != null) {
            this.controller.setPlayer(this);
        }
    }

    public String getDataSource() {
        return dataSource;
    }

    public PlayerState getState() {
        return mediaPlayer != null ? state.get() : PlayerState.IDLE;
    }

    /**
     * Zero sizes are ignored, and scaling is redone only when the size actually changes.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        if (width != 0 && height != 0) {
            if (videoHeight != height || videoWidth != width) {
                videoWidth = width;
                videoHeight = height;
                updateVideoScale();
            }
        }
    }

    /**
     * Preparation always starts playback unless a jump pause arrived meanwhile, in which case the
     * player resets to IDLE.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (jumpPaused) {
            reset();
        } else {
            if (mediaPlayer != null) {
                state.set(PlayerState.STARTED);
                mediaPlayer.start();
                startProgressUpdates();
                if (controller != null) {
                    controller.onStateChanged(state.get());
                }
            }
        }
    }

    /**
     * In looping mode the controller is reset to idle visuals and the player rewinds with
     * startAfterSeek false, so onSeekComplete does not start it and state stays COMPLETED until
     * startPlayer.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        state.set(PlayerState.COMPLETED);
        if (controller != null) {
            controller.setProgress(100);
        }

        if (!singlePlay && mediaPlayer != null) {
            if (controller != null) {
                controller.reset();
            }
            startAfterSeek = false;
            mediaPlayer.seekTo(0L);
        }
    }

    /**
     * While buffering, polling stops so the progress bar holds still; returning false does not
     * mark the info as consumed.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (controller != null) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    controller.hideCover();
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    controller.setLoading(true);
                    stopProgressUpdates();
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    controller.setLoading(false);
                    startProgressUpdates();
                    break;
            }
        }
        return false;
    }

    /**
     * The cache file for videoId is deleted, so isCacheComplete will not offer it again. Returning
     * true reports the error as handled.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        iMediaPlayer.stop();
        state.set(PlayerState.ERROR);
        stopProgressUpdates();
        if (controller != null) {
            controller.onStateChanged(state.get());
        }
        if (errorListener != null) {
            errorListener.onError(iMediaPlayer, what, extra);
        }

        deleteCache(videoId);
        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
    }

    /**
     * Clearing the report flags makes a replay from 0 report start and 3 seconds again;
     * getDuration refreshes the cached length.
     */
    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        if (startAfterSeek) {
            startReported = false;
            playReported = false;

            if (playCallback != null) {
                playCallback.onSeekFinished();
            }

            iMediaPlayer.start();
            getDuration();
            state.set(PlayerState.STARTED);
            if (controller != null) {
                controller.onStateChanged(state.get());
            }
        }
    }

    /**
     * The scale is updated before the new surface is attached to the player.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        updateVideoScale();
        setSurface(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateVideoScale();
    }

    /**
     * The texture is released here, so false tells the view not to release it again.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        setSurface(null);
        surfaceTexture.release();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * State is set to PREPARING before prepareAsync, so a second startPlayer during preparation
     * does not prepare twice. An IllegalStateException goes through the normal onError path.
     */
    private void prepare() {
        try {
            state.set(PlayerState.PREPARING);
            if (mediaPlayer != null) {
                mediaPlayer.prepareAsync();
            }
        } catch (IllegalStateException e) {
            onError(mediaPlayer, -1001, -1001);
        }
    }

    /**
     * Removing the task before posting keeps a single polling chain.
     */
    private void startProgressUpdates() {
        mainHandler.removeTask(progressTask);
        mainHandler.postTask(progressTask);
    }

    private void stopProgressUpdates() {
        mainHandler.removeTask(progressTask);
    }

    /**
     * Each run posts a one-shot poll and reschedules progressTask 50 ms later until
     * stopProgressUpdates removes it. Position is read even when not playing, but progress and
     * reports need isPlaying. Example: 4500 of 15000 ms gives 30, and passing 3000 fires
     * onPlayed3Seconds once.
     */
    private void updateProgress() {
        mainHandler.postTask(() -> {
            if (mediaPlayer != null) {
                currentPosition = (int) mediaPlayer.getCurrentPosition();
                if (controller != null && isPlaying()) {
                    int totalDuration = getDuration();
                    int progress = currentPosition * 100 / totalDuration;
                    controller.setProgress(progress);
                    if (currentPosition >= 3000) {
                        if (!playReported && playCallback != null) {
                            playCallback.onPlayed3Seconds();
                            playReported = true;
                        }
                    }

                    if (!startReported && playCallback != null) {
                        playCallback.onPlayStarted();
                        startReported = true;
                    }
                }
            }
        });

        mainHandler.postTaskDelayed(progressTask, 50L);
    }

    /**
     * The old Surface is released before wrapping the new texture; null only detaches, leaving the
     * Surface for releaseSurface.
     */
    private void setSurface(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            if (surfaceTexture != null) {
                releaseSurface();
                surface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(surface);
            } else {
                mediaPlayer.setSurface(null);
            }
        }
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public boolean isCached() {
        return isCacheComplete(videoId);
    }

    /**
     * Null or empty ids return false. A file under 30 KB (size is truncated to KB) is deleted as
     * incomplete: 29000 bytes gives 28 and is deleted, while 30720 gives 30 and counts as
     * complete.
     */
    public static boolean isCacheComplete(String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            String cachePath = FileUtils.getDirPath(7)
                    + '/' + HashUtil.hash(videoId) + ".mp4";
            File file = new File(cachePath);
            if (file.exists()) {
                long size = file.length() / 1024;
                if (size >= 30) {
                    return true;
                } else {
                    FileOperations.deleteFile(cachePath);
                }
            }
        }
        return false;
    }


    /**
     * Uses the same path rule as isCacheComplete.
     */
    private void deleteCache(String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            String cachePath = FileUtils.getDirPath(7)
                    + '/' + HashUtil.hash(videoId) + ".mp4";
            File file = new File(cachePath);
            if (file.exists()) {
                FileOperations.deleteFile(cachePath);
            }
        }
    }

    /**
     * Example: "a.mp4" becomes "a.mp4?flagid=ID" and "a.mp4?x=1" becomes "a.mp4?x=1&flagid=ID".
     */
    private String buildProxyUrl(String url) {
        return url.contains("?") ? url + "&flagid=" + videoId : url + "?flagid=" + videoId;
    }

    /**
     * onPlayRequested fires on both play and pause requests; onPlayStarted fires on the first poll
     * that finds the player playing; onSeekFinished fires after a restart seek.
     */
    public interface PlayCallback {

        void onPlayed3Seconds();

        void onPlayRequested();

        void onSeekFinished();

        void onPlayStarted();
    }
}
