/*
 * Shows the main settings list: rows that open sub-screens, three toggles backed by
 * CommentSettings, a cache size label with a clear action, and logout. onCreate binds views and
 * then calls initView, which wires the listeners, loads stored toggle states and starts the cache
 * size computation. Clearing the cache and logging out each go through an ActionSheetDialog whose
 * first item confirms. The mode label reads the same setting SettingVideoModeActivity writes and
 * is refreshed in onResume.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.account.AccountManager;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.ApiResponse;
import com.sina.weibocamera.common.network.request.ResultSubscriber;
import com.sina.weibocamera.common.network.request.RxSchedulers;
import com.sina.weibocamera.common.utils.CommentSettings;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.view.dialog.ActionSheetDialog;
import com.sina.weibocamera.manager.CacheUtils;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.weibo.balloonfish.R;
import com.weibo.common.widget.toggle.SwitchButton;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Describe:设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.video_mode)
    TextView mVideoMode;
    @BindView(R.id.mode_text)
    TextView mModeText;
    @BindView(R.id.privacy)
    TextView mPrivacy;
    @BindView(R.id.checkbox_save_picture)
    SwitchButton mCheckBoxPicture;
    @BindView(R.id.cache)
    TextView mCache;
    @BindView(R.id.cache_size_text)
    TextView mCacheSize;
    @BindView(R.id.danmaku_checkbox)
    SwitchButton mDanmukuCheckBox;
    @BindView(R.id.checkbox)
    SwitchButton mCheckbox;
    @BindView(R.id.blacklist)
    TextView mBlacklist;
    @BindView(R.id.feedback)
    TextView mFeedback;
    @BindView(R.id.about)
    TextView mAbout;
    @BindView(R.id.exit)
    TextView mExit;

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        ButterKnife.bind(this);
        setTitle(R.string.settings);
        // Runs after ButterKnife.bind, since every listener and state set below goes through the
        // bound fields.
        initView();
    }

    private void initView() {
        mVideoMode.setOnClickListener(this);
        mPrivacy.setOnClickListener(this);
        mCache.setOnClickListener(this);
        mBlacklist.setOnClickListener(this);
        mExit.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        // Each toggle's stored state is applied before its listener is attached, so setting the
        // initial value does not write it back.
        mDanmukuCheckBox.setChecked(CommentSettings.isDanmakuEnabled());
        mDanmukuCheckBox.setOnCheckedChangeListener((compoundButton, b) -> CommentSettings.setDanmakuEnabled(b));
        mCheckbox.setChecked(CommentSettings.isCheckboxChecked());
        mCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            CommentSettings.setCheckboxChecked(isChecked);
        });

        mCheckBoxPicture.setChecked(CommentSettings.isSavePictureEnabled());
        mCheckBoxPicture.setOnCheckedChangeListener((buttonView, isChecked) -> CommentSettings.setSavePictureEnabled(isChecked));

        // Passing false only measures; the label updates once the computation emits.
        calculateCacheSize(false);
        // Only LIST_MODE shows the list label; every other stored value, including unknown ones,
        // shows fullscreen.
        if (CommentSettings.getRecommendMode() == SettingVideoModeActivity.LIST_MODE) {
            mModeText.setText(R.string.list_mode);
        } else {
            mModeText.setText(R.string.fullscreen_mode);
        }
    }

    /**
     * Builds a one-shot Flowable that optionally clears the cache, then emits the cache size once
     * and completes. The subscriber casts that value to String and writes it into mCacheSize, so
     * both clearing and measuring end with a refreshed label. Scheduling is left to
     * RxSchedulers.applySchedulers.
     */
    private void calculateCacheSize(final boolean needClearCache) {
        Flowable.create(e -> {
            if (needClearCache) {
                CacheUtils.clearCache(SettingsActivity.this);
            }
            // Measuring after clearing means the label shows what is left rather than the old
            // size.
            e.onNext(CacheUtils.getCacheSize(SettingsActivity.this));
            e.onComplete();
        }, BackpressureStrategy.DROP)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(o -> mCacheSize.setText((String) o));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the label logic from initView, so a mode changed in SettingVideoModeActivity
        // shows once the user comes back here.
        if (CommentSettings.getRecommendMode() == SettingVideoModeActivity.LIST_MODE) {
            mModeText.setText(R.string.list_mode);
        } else {
            mModeText.setText(R.string.fullscreen_mode);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.video_mode:
                intent = new Intent(this, SettingVideoModeActivity.class);
                startActivity(intent);
                break;

            case R.id.privacy:
                startActivity(new Intent(this, SettingPrivacyActivity.class));
                break;

            // Clearing is confirmed through an action sheet; only item 0 triggers it, and any
            // other item does nothing in this handler.
            case R.id.cache:
                final ActionSheetDialog dialog = new ActionSheetDialog(
                        SettingsActivity.this);
                dialog.setTitle(getString(R.string.value_clear_cache_dialog_confirm), ContextCompat.getColor(this, R.color.common_highlight));
                dialog.setOnItemClickListener((parent, view1, position, id) -> {
                    switch (position) {
                        case 0:
                            // Passes true so the Flowable clears first and then reports the new
                            // size.
                            calculateCacheSize(true);
                            break;
                    }
                });
                dialog.show();
                break;

            case R.id.blacklist:
                intent = new Intent(this, BlacklistActivity.class);
                startActivity(intent);
                break;

            case R.id.feedback:
                intent = new Intent(this, FeedBackActivity.class);
                startActivity(intent);
                break;

            case R.id.about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;

            // Logout uses the same confirm sheet; here item 0 also dismisses the dialog right
            // after logout starts, without waiting for the request.
            case R.id.exit:
                final ActionSheetDialog dialogExit = new ActionSheetDialog(
                        SettingsActivity.this);
                dialogExit.setTitle(getResources().getString(R.string.value_logout_dialog_confirm), ContextCompat.getColor(this, R.color.common_highlight));
                dialogExit.setOnItemClickListener((parent, view12, position, id) -> {
                    switch (position) {
                        case 0:
                            logout();
                            dialogExit.dismiss();
                            break;
                    }
                });
                dialogExit.show();

                break;
        }
    }

    /**
     * Checks connectivity first and returns with a network toast when offline, so no request is
     * sent. Otherwise it calls the account logout and handles the reply in a ResultSubscriber
     * bound to this activity.
     */
    private void logout() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.network_error, R.drawable.toast_img_network);
            return;
        }
        AccountManager.getInstance().logout()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ResultSubscriber(this) {
                    @Override
                    protected void onSuccess(ApiResponse data) {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("login", "no");
                        StatisticsManager.onPageEventWithParams("30000009", "2247", map);
                        UserSession.logout();
                        ((CameraApplication) CameraApplication.instance).onLogout();
                        startActivity(new Intent(SettingsActivity.this, MainActivity.class));
                    }

                    @Override
                    protected boolean onError(ApiException e) {
                        // super.onError decides first, and the generic logout-failed toast appears
                        // only when it returns false. This method returns true in every case,
                        // whatever super returned.
                        if (!super.onError(e)) {
                            ToastUtils.show(R.string.logout_failed);
                        }
                        return true;
                    }
                });
    }
}
