/*
 * Shows one of three guide layouts over the app, picked by an int extra that jumpActivity passes
 * in. onCreate chooses the layout, onResume wires the taps and starts the hint animations, and
 * onDestroy stops the bouncing down arrow. The arrow hints blink through a self-rescheduling
 * ping-pong on the delay handler: messages 0 and 1 swap the upward pair and messages 3 and 4 swap
 * the rightward pair, each with a 350 delay. Tapping the overlay finishes it, except that in
 * full-screen guide mode the first tap of the install guide moves to its second page.
 */
package com.sina.weibocamera.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.CommentSettings;
import com.sina.weibocamera.common.utils.DelayHandler;
import com.sina.weibocamera.ui.activity.settings.SettingVideoModeActivity;
import com.weibo.balloonfish.R;

public class NoviceBootActivity extends BaseActivity {

    /**
     * Defaults to the install guide and is overwritten in onCreate from the FIRST_GUIDE extra,
     * which also falls back to FIRST_INSTALL_GUIDE when the extra is absent.
     */
    private int mGuide = FIRST_INSTALL_GUIDE;
    /**
     * Kept as a field so onDestroy can clear and cancel the long-running arrow bounce.
     */
    private Animation translateAnimation;

    public static final String KEY_IS_SHOW_GUIDE = "key_is_first_install";
    public static final String KEY_IS_SHOW_GUIDE_2 = "key_is_first_install_2";
    public static final String KEY_IS_SHOW_STORY = "key_is_show_story";
    /**
     * Private extra key, which callers set through jumpActivity.
     */
    private static final String FIRST_GUIDE = "FIRST_GUIDE";
    public static final String TAG_SHOW_STORY_DETAIL_GUIDE = "TAG_SHOW_STORY_DETAIL_GUIDE";
    /**
     * Guide kinds run from 1 to 4. Kind 4, the second install guide, shares the install layout but
     * opens directly on its second page.
     */
    public static final int FIRST_INSTALL_GUIDE = 1;
    public static final int FIRST_SHOW_STORY = FIRST_INSTALL_GUIDE + 1;
    public static final int FIRST_STORY_DETAIL = FIRST_INSTALL_GUIDE + 2;
    public static final int FIRST_INSTALL_GUIDE_2 = FIRST_INSTALL_GUIDE + 3;

    /**
     * The transition is set to 0, 0, so the guide appears over the caller without an enter
     * animation.
     */
    public static void jumpActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, NoviceBootActivity.class);
        intent.putExtra(FIRST_GUIDE, type);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        // Swipe-back is turned off, so a swipe gesture cannot dismiss the guide.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGuide = getIntent().getIntExtra(FIRST_GUIDE, FIRST_INSTALL_GUIDE);

        // An unknown type matches no case, so no content view is set and onResume does nothing for
        // it either.
        switch (mGuide) {
            case FIRST_INSTALL_GUIDE:
            case FIRST_INSTALL_GUIDE_2:
                setContentView(R.layout.activity_novice_boot_install);
                break;
            case FIRST_SHOW_STORY:
                setContentView(R.layout.activity_novice_show_story);
                break;
            case FIRST_STORY_DETAIL:
                setContentView(R.layout.activity_novice_boot_story_detail);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set-up runs on every resume, not once, which is why each init method cancels its handler
        // messages before re-sending them.
        switch (mGuide) {
            case FIRST_INSTALL_GUIDE:
            case FIRST_INSTALL_GUIDE_2:
                initFirstInstallGuide();
                break;
            case FIRST_SHOW_STORY:
                initFirstShowStoryGuide();
                break;
            case FIRST_STORY_DETAIL:
                initFirstStoryDetailGuide();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Clears the transition animation as the guide is left.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The view lookup guards layouts that lack the down arrow, and translateAnimation is only
        // created by the install guide.
        if (translateAnimation != null && findViewById(R.id.novice_down_arrow) != null) {
            findViewById(R.id.novice_down_arrow).clearAnimation();
            translateAnimation.cancel();
        }
        super.onDestroy();
    }

    private void initFirstInstallGuide() {
        final RelativeLayout firstPage = (RelativeLayout) findViewById(R.id.first_page);
        final RelativeLayout secondPage = (RelativeLayout) findViewById(R.id.second_page);

        // For the first install guide, full-screen guide mode makes the first tap reveal the
        // second page, and any other mode makes it close the guide. The second install guide skips
        // straight to the second page.
        if (mGuide == FIRST_INSTALL_GUIDE) {
            if (CommentSettings.getGuideType() == SettingVideoModeActivity.FULLSCREEN_MODE) {
                firstPage.setOnClickListener(view -> {
                    firstPage.setVisibility(View.GONE);
                    secondPage.setVisibility(View.VISIBLE);
                });
            } else {
                firstPage.setOnClickListener(view -> finish());
            }
        } else {
            firstPage.setVisibility(View.GONE);
            secondPage.setVisibility(View.VISIBLE);
        }

        // The down arrow bounces between y offsets 10 and -20. CycleInterpolator(600) over a
        // 600000 ms duration gives 600 cycles, each lasting 600000 / 600 = 1000 ms.
        translateAnimation = new TranslateAnimation(0, 0, 10, -20);
        translateAnimation.setInterpolator(new CycleInterpolator(600));
        translateAnimation.setDuration(600000);
        findViewById(R.id.novice_down_arrow).setAnimation(translateAnimation);

        secondPage.setOnClickListener(view -> finish());

        // Both ping-pong messages are cancelled first, because without this each repeated resume
        // would start another parallel chain. Message 0 then starts the up-arrow blink after a 350
        // delay.
        mWeakHandler.cancel(0);
        mWeakHandler.cancel(1);
        mWeakHandler.sendDelayed(0, 350);
    }

    private void initFirstShowStoryGuide() {
        TextView mTextView = (TextView) findViewById(R.id.novice_tips8);
        // The tip text is built here from HTML font tags so that its middle words get a different
        // colour from the rest.
        mTextView.setText(Html.fromHtml("<font color='#FFFFFF'>故事</font><font color='#FF636C'>24小时</font><font color='#FFFFFF'>即焚</font>"));
        findViewById(R.id.main_root).setOnClickListener(view -> finish());
        // Uses the same cancel-then-start pattern as the install guide, with messages 3 and 4 for
        // the right arrows.
        mWeakHandler.cancel(3);
        mWeakHandler.cancel(4);
        mWeakHandler.sendDelayed(3, 350);
    }

    private void initFirstStoryDetailGuide() {
        // This guide has no animation, and a tap anywhere on the root closes it.
        findViewById(R.id.main_root).setOnClickListener(view -> finish());
    }

    /**
     * Each case swaps the two arrow drawables and schedules its partner case, so 0 and 1, and 3
     * and 4, keep alternating every 350 until the messages are cancelled.
     */
    DelayHandler mWeakHandler = new DelayHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ImageView imgArrowTwo = (ImageView) findViewById(R.id.arrow1);
                    ImageView imgArrowOne = (ImageView) findViewById(R.id.arrow2);
                    // If either arrow is missing from the current layout the chain stops here,
                    // because no next message is sent.
                    if (null == imgArrowOne || null == imgArrowTwo) {
                        break;
                    }
                    imgArrowTwo.setImageResource(R.drawable.novice_arrow_up2);
                    imgArrowOne.setImageResource(R.drawable.novice_arrow_up1);
                    mWeakHandler.sendDelayed(1, 350);
                    break;
                case 1:
                    ImageView two = (ImageView) findViewById(R.id.arrow1);
                    ImageView one = (ImageView) findViewById(R.id.arrow2);
                    if (null == one || null == two) {
                        break;
                    }
                    two.setImageResource(R.drawable.novice_arrow_up1);
                    one.setImageResource(R.drawable.novice_arrow_up2);
                    mWeakHandler.sendDelayed(0, 350);
                    break;
                case 3:
                    ImageView four = (ImageView) findViewById(R.id.arrow3);
                    ImageView three = (ImageView) findViewById(R.id.arrow4);
                    if (null == four || null == three) {
                        break;
                    }
                    four.setImageResource(R.drawable.novice_arrow_right2);
                    three.setImageResource(R.drawable.novice_arrow_right1);
                    mWeakHandler.sendDelayed(4, 350);
                    break;
                case 4:
                    ImageView arrow3 = (ImageView) findViewById(R.id.arrow3);
                    ImageView arrow4 = (ImageView) findViewById(R.id.arrow4);
                    if (null == arrow3 || null == arrow4) {
                        break;
                    }
                    arrow3.setImageResource(R.drawable.novice_arrow_right1);
                    arrow4.setImageResource(R.drawable.novice_arrow_right2);
                    mWeakHandler.sendDelayed(3, 350);
                    break;
            }
            // Returns true so every message counts as handled, including what values no case
            // matches.
            return true;
        }
    });

}
