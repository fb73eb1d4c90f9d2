/*
 * Lets the user pick between a list and a fullscreen layout for recommendations. The stored mode
 * is read once in onCreate to preselect one of two indicator images. Each click on the inactive
 * option flips both indicators, saves the new mode through CommentSettings and posts a
 * layout-change event. A single statistics entry records the transition and is sent when the
 * screen is destroyed.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.CommentSettings;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.weibo.balloonfish.R;

import java.util.HashMap;
import java.util.Map;

public class SettingVideoModeActivity extends BaseActivity implements
        View.OnClickListener {
    @BindView(R.id.list_mode)
    TextView mListMode;
    @BindView(R.id.list_mode_btn)
    ImageView mListModeBtn;
    @BindView(R.id.fullscreen_mode)
    TextView mFullscreenMode;
    @BindView(R.id.fullscreen_mode_btn)
    ImageView mFullscreenModeBtn;
    public static final String KEY_HAD_INIT_VIDEO_MODE = "key_had_init_video_mode";
    /**
     * Holds the mode read at open and is never changed by clicks, so statistics compare the
     * starting mode with the last one chosen.
     */
    private boolean mIsListMode;
    public static final int LIST_MODE = 0;
    public static final int FULLSCREEN_MODE = 1;

    /**
     * Only one key is ever written, so each click overwrites the previous value.
     */
    private Map<String, String> mStatisticsMap = new HashMap<>(1);

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public String getPageId() {
        return "30000006";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_video_mode);
        ButterKnife.bind(this);
        setTitle(R.string.video_mode);
        mListMode.setOnClickListener(this);
        mFullscreenMode.setOnClickListener(this);
        // Must run after ButterKnife.bind, since it touches the indicator views.
        getLocalMode();

    }

    private void getLocalMode() {
        int mode = CommentSettings.getRecommendMode();
        switch (mode) {
            case LIST_MODE:
                mIsListMode = true;
                mListModeBtn.setSelected(true);
                break;

            case FULLSCREEN_MODE:
                mIsListMode = false;
                mFullscreenModeBtn.setSelected(true);
                break;

            // Any stored value other than 0 or 1 leaves both indicators unselected and mIsListMode
            // false.
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.list_mode:
                // The indicator's selected state serves as the current choice, so tapping the
                // already active option saves and posts nothing.
                if (!mListModeBtn.isSelected()) {
                    mListModeBtn.setSelected(true);
                    mFullscreenModeBtn.setSelected(false);
                    CommentSettings.setRecommendMode(LIST_MODE);
                    EventBusUtils.post("event_change_recommend_layout");
                    // The code has two letters: the first is l or s from the starting mode, the
                    // second from the mode just picked; opening in list mode and picking
                    // fullscreen gives ls.
                    if (mIsListMode) {
                        mStatisticsMap.put("recommend_mode", "ll");
                    } else {
                        mStatisticsMap.put("recommend_mode", "sl");
                    }
                }
                break;

            case R.id.fullscreen_mode:
                if (!mFullscreenModeBtn.isSelected()) {
                    mListModeBtn.setSelected(false);
                    mFullscreenModeBtn.setSelected(true);
                    CommentSettings.setRecommendMode(FULLSCREEN_MODE);
                    EventBusUtils.post("event_change_recommend_layout");
                    if (mIsListMode) {
                        mStatisticsMap.put("recommend_mode", "ls");
                    } else {
                        mStatisticsMap.put("recommend_mode", "ss");
                    }
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // An empty map means no switch happened, so the starting mode is logged as unchanged, ll
        // or ss; opening in list mode and tapping fullscreen then list arrives here already
        // holding ll.
        if(mStatisticsMap.size() == 0){
            if (mIsListMode) {
                mStatisticsMap.put("recommend_mode", "ll");
            } else {
                mStatisticsMap.put("recommend_mode", "ss");
            }
        }
        StatisticsManager.onPageEventWithParams(getPageId(),
                "2251", mStatisticsMap);
        super.onDestroy();
    }
}
