/*
 * Shows a horizontally paged list of stories, with one detail fragment per story and a single
 * video player shared by all of them. onCreate binds the views and sets up the pager and adapter.
 * It then reads the story list and the start story from the launching intent, drops entries
 * without a story id and opens on the start story's page. NextStoryEvent messages move the pager
 * one page forward or back, and a long drag down or an outward fling past either end closes the
 * screen. Every close goes through finishWithAnim, and onDestroy resets the player and releases
 * the event registration and velocity tracker.
 */
package com.sina.weibocamera.ui.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.NetworkUtils;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.model.entity.story.StoryItemModel;
import com.sina.weibocamera.model.event.NextStoryEvent;
import com.sina.weibocamera.ui.activity.NoviceBootActivity;
import com.sina.weibocamera.ui.view.story.CubeOutTransformer;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryListActivity extends BaseActivity {
    /**
     * Extra key for the ArrayList of stories to page through, read by initData as a serializable
     * extra.
     */
    public static final String TAG_STORIES_LIST = "TAG_STORIES_LIST";
    /**
     * Extra key for the story the pager should open on, matched against the list by story id.
     */
    public static final String TAG_STORY_AT_INDEX = "TAG_STORY_AT_INDEX";

    @BindView(R.id.story_pager)
    ViewPager mViewPager;
    @BindView(R.id.swipeBackLayout)
    RelativeLayout mSwipeBackLayout;

    private StoryAdapter mStoryAdapter;

    private ArrayList<StoryItemModel> mStoryLists;
    private StoryItemModel mStoryAtIndex;

    /**
     * Passed by the adapter to every page fragment it creates.
     */
    private VideoPlayer mVideoPlayer;
    /**
     * Index of the page in view, kept in step by onPageSelected and read by the edge-fling checks
     * in dispatchTouchEvent.
     */
    private int mCurrentItem;
    /**
     * Compared both with the downward travel in pixels and with the horizontal fling speed in
     * pixels per second.
     */
    private static final int FLING_MIN_VELOCITY = 600;
    private VelocityTracker mVelocityTracker;
    private float downY;
    private float upY;

    /**
     * Upper bound for computed fling speeds, taken from the device's scaled view configuration.
     */
    private int mMaximumVelocity;

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_list);
        ButterKnife.bind(this);

        EventBusUtils.register(this);

        // Created before the pager is populated, because getItem hands this instance to each page.
        mVideoPlayer = new VideoPlayer(this, true);

        // initView must come first: initData calls setCurrentItem on the pager and
        // notifyDataSetChanged on the adapter that initView attaches.
        initView();
        initData();

        // The guide is launched only on the first visit; the flag is stored before launching so it
        // is not shown again.
        if (!PreferenceUtils.getBoolean(NoviceBootActivity.TAG_SHOW_STORY_DETAIL_GUIDE, false)) {
            PreferenceUtils.putBoolean(NoviceBootActivity.TAG_SHOW_STORY_DETAIL_GUIDE, true);
            NoviceBootActivity.jumpActivity(this, NoviceBootActivity.FIRST_STORY_DETAIL);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        mStoryAtIndex = (StoryItemModel) intent.getSerializableExtra(TAG_STORY_AT_INDEX);
        mStoryLists = (ArrayList<StoryItemModel>) intent.getSerializableExtra(TAG_STORIES_LIST);

        if (mStoryLists != null && mStoryLists.size() > 0) {
            // Walks backwards so that removing index i does not shift the entries still to be
            // checked.
            for (int i = mStoryLists.size() - 1; i >= 0; i--) {
                StoryItemModel model = mStoryLists.get(i);
                if (model == null || model.story == null || TextUtils.isEmpty(model.story.storyId)) {
                    mStoryLists.remove(i);
                }
            }

            if (mStoryLists.size() > 0) {
                // Defaults to the first page when no start story (or one without a story) was
                // passed or its id is not in the filtered list. For example, five stories with the
                // start id at index 3 open on page 3.
                int currentItem = 0;
                if (mStoryAtIndex != null && mStoryAtIndex.story != null) {
                    for (int i = 0; i < mStoryLists.size(); i++) {
                        if (mStoryLists.get(i).story.storyId.equals(mStoryAtIndex.story.storyId)) {
                            currentItem = i;
                            break;
                        }
                    }
                }
                mViewPager.setCurrentItem(currentItem);
                mCurrentItem = currentItem;
            } else {
                finishWithAnim(false);
            }
        } else {
            finishWithAnim(false);
        }
        // The adapter's getCount now reflects the filtered list set above.
        mStoryAdapter.notifyDataSetChanged();

        if(!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(R.string.network_error, R.drawable.toast_img_network);
        }
    }

    private void initView() {
        ViewConfiguration configuration = ViewConfiguration.get(getApplicationContext());
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        mStoryAdapter = new StoryAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mStoryAdapter);
        mViewPager.setPageTransformer(true, new CubeOutTransformer());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Delivered on the main thread, so the pager can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NextStoryEvent event) {
        // Moving past either end closes the list instead of paging. For example, with three
        // stories on page 2, a next event gives 3, which equals getCount and finishes.
        if (event.isNext) {
            int item = mViewPager.getCurrentItem() + 1;
            if (item >= mStoryAdapter.getCount()) {
                finishWithAnim(false);
            } else {
                mViewPager.setCurrentItem(item, true);
            }
        } else {
            int item = mViewPager.getCurrentItem() - 1;
            if (item >= 0) {
                mViewPager.setCurrentItem(item, true);
            } else {
                finishWithAnim(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag set in onPause, then restarts playback only if the player was left
        // paused.
        mVideoPlayer.setNeedJumpPause(false);
        if (mVideoPlayer != null && mVideoPlayer.isPaused()) {
            mVideoPlayer.playWithNetworkCheck();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoPlayer.setNeedJumpPause(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The tracker is obtained on the first touch and then records every event passed to the
        // activity.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
            case MotionEvent.ACTION_UP: {
                upY = ev.getY();

                // A downward swipe, or a horizontal fling past the first or last story, closes the list
                VelocityTracker velocityTracker = mVelocityTracker;
                // Units of 1000 give pixels per second, capped at mMaximumVelocity.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int initialXVelocity = (int) velocityTracker.getXVelocity();
                // A finger that ends more than 600 pixels below where it went down closes the
                // screen, recorded as a slide close.
                if (upY - downY > FLING_MIN_VELOCITY) {
                    finishWithAnim(true);
                    return true;
                } else if (mStoryLists != null) {
                    // On the first page, a rightward fling faster than 600 pixels per second,
                    // toward a page before the first, closes the screen.
                    if (mCurrentItem == 0) {
                        if (initialXVelocity > FLING_MIN_VELOCITY) {
                            finishWithAnim(false);
                            return true;
                        }
                    }
                    // A single story is both the first and the last page.
                    if (mCurrentItem == mStoryLists.size() - 1) {
                        // On the last page, a leftward fling below -600 closes it. For example,
                        // -900 finishes the screen while -400 does not.
                        if (initialXVelocity < 0 && Math.abs(initialXVelocity) > FLING_MIN_VELOCITY) {
                            finishWithAnim(false);
                            return true;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

        // Gestures not consumed above reach the pager as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        finishWithAnim(false);
    }

    /**
     * The close is counted with its kind, "slide" for a swipe down and "other" for everything
     * else, and announced on the event bus before the activity finishes.
     */
    public void finishWithAnim(boolean swipeQuit) {
        Map<String, String> map = new ArrayMap<>();
        if (swipeQuit) {
            map.put("story_detail_close", "slide");
        } else {
            map.put("story_detail_close", "other");
        }

        StatisticsManager.onPageEventWithParams("30000206", "2128", map);

        EventBusUtils.post("event_story_page_finish");
        finish();
        // Called after finish so the screen leaves with the bottom exit animation and no enter
        // animation.
        overridePendingTransition(0, R.anim.activity_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player shared with all pages loses its tag and is reset when the activity is
        // destroyed.
        if (mVideoPlayer != null) {
            mVideoPlayer.setTag(null);
            mVideoPlayer.reset();
        }
        EventBusUtils.unregister(this);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Builds a StoryDetailFragment for a position on demand from mStoryLists and the shared
     * player. As a state pager adapter, it may destroy off-screen fragments and later recreate
     * them through getItem.
     */
    private class StoryAdapter extends FragmentStatePagerAdapter {
        public StoryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return StoryDetailFragment.getInstance(mStoryLists.get(i), mVideoPlayer);
        }

        @Override
        public int getCount() {
            // Zero until initData has set the list, so the pager has no pages before then.
            return mStoryLists == null ? 0 : mStoryLists.size();
        }
    }
}
