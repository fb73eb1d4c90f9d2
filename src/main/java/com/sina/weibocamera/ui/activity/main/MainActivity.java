/*
 * Hosts a two-page pager: page 0 is the feed (MainFragment) and page 1 is a user page
 * (GuestFragment), and both fragment instances are created once and reused by the adapter. Page
 * selection and the activity's resume/pause forward onPageStart/onPageEnd to whichever page is
 * current, and they also switch the status bar between hidden on the feed and shown on the user
 * page. EventBus events from the feed decide whether swiping to the user page is allowed and which
 * user it shows, and they also trigger the novice guides. The activity owns two VideoPlayer
 * instances that other code fetches through the getters, and it pauses or releases them around the
 * lifecycle. Once storage and phone-state permissions are granted, the filter, camera and push
 * managers are initialised.
 */
package com.sina.weibocamera.ui.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sina.weibocamera.CameraApplication;
import com.sina.weibocamera.camerakit.filter.FilterHelper;
import com.sina.weibocamera.camerakit.manager.FilterResourceManager;
import com.sina.weibocamera.camerakit.manager.CameraManager;
import com.sina.weibocamera.camerakit.manager.FilterManager;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.utils.task.AsyncTaskBase;
import com.sina.weibocamera.common.utils.CommentSettings;
import com.sina.weibocamera.common.utils.DelayHandler;
import com.sina.weibocamera.common.utils.EventBusUtils;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.utils.ScreenUtils;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.manager.NotifyPermissionManager;
import com.sina.weibocamera.manager.ScreenStateManager;
import com.sina.weibocamera.manager.push.PushEventHandler;
import com.sina.weibocamera.manager.push.PushNotifier;
import com.sina.weibocamera.manager.push.PushTagManager;
import com.sina.weibocamera.model.event.HomeListItemChangedEvent;
import com.sina.weibocamera.model.event.MainFragmentPageChangedEvent;
import com.sina.weibocamera.ui.activity.NoviceBootActivity;
import com.sina.weibocamera.ui.activity.settings.SettingVideoModeActivity;
import com.sina.weibocamera.ui.activity.user.GuestFragment;
import com.sina.weibocamera.ui.view.video.PlayPolicy;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.widget.ControlViewPager;
import com.weibo.balloonfish.R;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/main/main")
public class MainActivity extends BaseActivity {

  private static final int INDEX_FEED = 0;
  @BindView(R.id.main_pager)
  ControlViewPager mPager;

  /**
   * Filled by setStatusBarTransParent; used only as the negative top margin on KitKat.
   */
  private int mStatusBarHeight;
  /**
   * True for two seconds after a back press that was not consumed; a second back press inside that
   * window finishes the activity.
   */
  private boolean mFinish = false;

  private MainFragment mMainFragment;
  private GuestFragment mUserFragment;

  /**
   * Holds exactly two players, added in onCreate; onResume and onPause address indexes 0 and 1
   * directly.
   */
  private ArrayList<VideoPlayer> mVideoPlayers = new ArrayList<>();
  private DelayHandler mHandler = new DelayHandler();

  /**
   * True while the current feed item has no user to show, which keeps the pager locked on the feed
   * page; onHomeListItemChanged updates it.
   */
  private boolean mNoGuestUser = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);

    needLogin(true);

    Map params = new ArrayMap<>();
    if (!UserSession.isLoggedIn()) {
      params.put("login", "yes");
    } else {
      params.put("login", "no");
    }

    StatisticsManager.onPageEventWithParams("30000002", "2247", params);

    setStatusBarTransParent();

    // Both players are added before initPager and before any fragment is attached, so fragments
    // calling getVideoPlayer(0) or getVideoPlayer(1) find them.
    mVideoPlayers.add(new VideoPlayer(this));
    mVideoPlayers.add(new VideoPlayer(this));

    initPager();

    EventBusUtils.register(this);

    checkPermission();
    updatePushTag();
    checkNotifyPermission();
  }

  @Override
  protected boolean isSupportSwipeBack() {
    return false;
  }

  @Override
  protected boolean pageTrackEnable() {
    return false;
  }

  /**
   * The fragments must exist before the adapter is set, because getItem returns these fields
   * rather than creating new instances.
   */
  private void initPager() {
    mMainFragment = new MainFragment();
    mUserFragment = new GuestFragment();
    mUserFragment.setPaddingTop(true);

    mPager.setAdapter(new MainActivityAdapter(getSupportFragmentManager()));
    mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        if (position == INDEX_FEED) {
          // The value of View.INVISIBLE matches SYSTEM_UI_FLAG_FULLSCREEN, so this hides the
          // status bar on the feed; View.VISIBLE (0) clears the flags on the user page.
          mPager.setSystemUiVisibility(View.INVISIBLE);

          mUserFragment.onPageEnd();
          mMainFragment.onPageStart();
        } else {
          mPager.setSystemUiVisibility(View.VISIBLE);

          // A swipe to the user page is logged under one of two page ids, chosen by whether the
          // feed is on its recommend tab.
          Map params = new ArrayMap<>();
          params.put("type", "slide");
          if (mMainFragment.isRecommend()) {
            StatisticsManager.onPageEventWithParams("30000002", "875", params);
          } else {
            StatisticsManager.onPageEventWithParams("30000003", "875", params);
          }

          mMainFragment.onPageEnd();
          mUserFragment.onPageStart();
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // Starts locked, because mNoGuestUser is true until a feed item with a user arrives.
    mPager.setLocked(mNoGuestUser);

    mMainFragment.setOnDrawerListener(new MainFragment.StoryDrawerListener() {
      @Override
      public void onStoryOpened() {
        // Swiping is blocked while the story drawer is open; on close the lock returns to whatever
        // the guest state requires, not simply to unlocked.
        mPager.setLocked(true);
      }

      @Override
      public void onStoryClosed() {
        mPager.setLocked(mNoGuestUser);
      }
    });
  }

  @Override
  protected void onNewIntent(Intent intent) {
    if (intent != null && intent.getBooleanExtra("key_show_recommend_page", false)) {
      // Posted to the decor view so that it runs later on the UI thread rather than during intent
      // delivery; it returns to the feed, shows the recommend tab and hides the status bar.
      getWindow().getDecorView().post(() -> {
        mPager.setCurrentItem(INDEX_FEED);// 首页
        mMainFragment.showRecommend();
        mPager.setSystemUiVisibility(View.INVISIBLE);
      });
    }
  }

  @Subscribe
  public void onMainFragmentPageChanged(MainFragmentPageChangedEvent event) {
    // When MainFragment shows its own profile page, the outer pager is locked and the status bar
    // shown; leaving that page restores the guest-based lock and hides the bar again.
    if (event.isProfilePage) {
      mPager.setLocked(true);
      mPager.setSystemUiVisibility(View.VISIBLE);
    } else {
      mPager.setLocked(mNoGuestUser);
      mPager.setSystemUiVisibility(View.INVISIBLE);
    }
  }

  @Subscribe
  public void onHomeListItemChanged(HomeListItemChangedEvent event) {
    // The user page is unlocked only when the feed item carries a full feed, status and user
    // chain; otherwise the pager stays locked, so the user page cannot show a missing user.
    if (event.feed != null && event.feed.status != null && event.feed.status.user != null) {
      mNoGuestUser = false;
      mPager.setLocked(mNoGuestUser);

      mUserFragment.setUser(event.feed.status.user);
    } else {
      mNoGuestUser = true;
      mPager.setLocked(true);
    }
  }

  /**
   * Runs on the main thread because each branch may start NoviceBootActivity.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(String event) {
    if ("event_show_novice".equals(event)) {
      // The shown flag is stored before the jump so the guide is not offered again; in fullscreen
      // mode the second guide is also marked as shown.
      PreferenceUtils.putBoolean(NoviceBootActivity.KEY_IS_SHOW_GUIDE, true);
      if (CommentSettings.getMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
        PreferenceUtils.putBoolean(NoviceBootActivity.KEY_IS_SHOW_GUIDE_2, true);
      }
      NoviceBootActivity.jumpActivity(this, NoviceBootActivity.FIRST_INSTALL_GUIDE);
    } else if ("event_show_story_novice".equals(event)) {
      PreferenceUtils.putBoolean(NoviceBootActivity.KEY_IS_SHOW_STORY, true);
      NoviceBootActivity.jumpActivity(this, NoviceBootActivity.FIRST_SHOW_STORY);
    } else if ("event_show_novice_2".equals(event)) {
      // The second guide opens only when the activity is visible, the home fragment is showing,
      // the pager is on the feed and the guide has not been shown before.
      if (isVisible()
          && mMainFragment.isShowHomeFragment()
          && mPager.getCurrentItem() == INDEX_FEED
          && !PreferenceUtils.getBoolean(NoviceBootActivity.KEY_IS_SHOW_GUIDE_2, false)) {
        PreferenceUtils.putBoolean(NoviceBootActivity.KEY_IS_SHOW_GUIDE_2, true);
        NoviceBootActivity.jumpActivity(this, NoviceBootActivity.FIRST_INSTALL_GUIDE_2);
      }
    }
  }

  /**
   * 适配 4.4 以上。沉浸式状态栏。
   */
  private void setStatusBarTransParent() {
    mStatusBarHeight = ScreenUtils.getStatusBarHeight(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On Lollipop and later, content is laid out beneath a transparent status bar.
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

      getWindow().setStatusBarColor(Color.TRANSPARENT);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      View mainRoot = findViewById(R.id.main_root);
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mainRoot.getLayoutParams();
      // On KitKat, the root is pulled up by the status bar height and fits system windows instead.
      lp.setMargins(0, -mStatusBarHeight, 0, 0);
      mainRoot.setFitsSystemWindows(true);
    } else {
      // Below KitKat, the window is made fullscreen.
      getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN
      );
    }
    //mPager默认隐藏状态栏
    mPager.setSystemUiVisibility(View.INVISIBLE);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The status bar stays hidden only on the feed page while the pager is unlocked; in every
    // other case it is shown.
    if (mPager.getCurrentItem() == INDEX_FEED && !mPager.isLocked()) {
      //首页保持隐藏状态栏，其余的页面恢复手动设置状态
      mPager.setSystemUiVisibility(View.INVISIBLE);
    } else {
      mPager.setSystemUiVisibility(View.VISIBLE);
    }

    if (mPager.getCurrentItem() == INDEX_FEED) {
      mMainFragment.onPageStart();
    } else {
      mUserFragment.onPageStart();
    }

    // Clears the pause flag that onPause set when the home fragment was showing.
    mVideoPlayers.get(0).setNeedJumpPause(false);
    mVideoPlayers.get(1).setNeedJumpPause(false);

    // Restores the visibility hint that onPause cleared, but only when the feed's home fragment is
    // actually in front.
    if (mMainFragment.isShowHomeFragment() && mPager.getCurrentItem() == INDEX_FEED) {
      mMainFragment.setUserVisibleHint(true);
    }
  }

  /**
   * 检查权限
   */
  private void checkPermission() {
    cn.ezandroid.ezpermission.EZPermission.permissions(
        new cn.ezandroid.ezpermission.Permission(cn.ezandroid.ezpermission.Permission.STORAGE),
        new cn.ezandroid.ezpermission.Permission(Manifest.permission.READ_PHONE_STATE))
        .apply(this, new cn.ezandroid.ezpermission.PermissionCallback() {
          @Override
          public void onAllPermissionsGranted() {
            // FilterManager is initialised on a background task, while the other three managers
            // are initialised on the calling thread, so their completion order is not fixed.
            new AsyncTaskBase() {
              @Override
              protected void doInBackground() {
                FilterManager.getInstance().init(CameraApplication.instance);
              }
            }.execute();
            FilterResourceManager.getInstance().init(null);
            CameraManager.getInstance().init(null);
            PushNotifier.init(CameraApplication.instance, new PushEventHandler());
          }

          @Override
          public void onPermissionGranted(cn.ezandroid.ezpermission.Permission permission) {
            // Defers to the interface's default handling for single grants and denials; only the
            // all-granted case does any work here.
            cn.ezandroid.ezpermission.PermissionCallback.super.onPermissionGranted(permission);
          }

          @Override
          public void onPermissionDenied(cn.ezandroid.ezpermission.Permission permission, boolean neverAskAgainSelected) {
            cn.ezandroid.ezpermission.PermissionCallback.super.onPermissionDenied(permission, neverAskAgainSelected);
          }
        });

  }

  private void updatePushTag() {
    // Delayed by 3000 ms and skipped if the activity has been destroyed by then.
    mHandler.postDelayed(() -> {
      if (!isDestroy()) {
        PushTagManager.getInstance().updateAllTags();
      }
    }, 3000);
  }

  private void checkNotifyPermission() {
    //检查通知设置
    mHandler.postDelayed(() -> NotifyPermissionManager.showNotifyDialog(this), 2000);
  }

  @Override
  protected void onPause() {
    if (mPager.getCurrentItem() == INDEX_FEED) {
      mMainFragment.onPageEnd();
    } else {
      mUserFragment.onPageEnd();
    }

    // The players are flagged only when the home fragment is showing, which mirrors the reset in
    // onResume.
    if (mMainFragment.isShowHomeFragment()) {
      mVideoPlayers.get(0).setNeedJumpPause(true);
      mVideoPlayers.get(1).setNeedJumpPause(true);
    }

    mMainFragment.setUserVisibleHint(false);

    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBusUtils.unregister(this);

    // Detaches this activity from the application's activity callbacks before the filter helper is
    // released.
    CameraApplication.instance.unregisterActivityCallbacks(this);

    FilterHelper.getInstance().release();
  }

  private class MainActivityAdapter extends FragmentPagerAdapter {

    MainActivityAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public Fragment getItem(int position) {
      // Only position 0 maps to the feed; every other position returns the user fragment.
      return position == INDEX_FEED ? mMainFragment : mUserFragment;
    }
  }

  public VideoPlayer getVideoPlayer(int index) {
    return mVideoPlayers.get(index);
  }

  public ArrayList<VideoPlayer> getVideoPlayers() {
    return mVideoPlayers;
  }

  /**
   * Nothing is written to outState and the superclass is not called, so no fragment or view state
   * is saved here; the annotation silences the lint check for the missing super call.
   */
  @SuppressLint("MissingSuperCall")
  @Override
  protected void onSaveInstanceState(Bundle outState) {
  }

  @Override
  public void onBackPressed() {
    // On the user page, back only scrolls to the feed. On the feed, the first unconsumed press
    // shows a toast and sets mFinish, and a second press within 2000 ms releases the screen state
    // manager, resets the play policy and finishes. For example, presses 1.5 s apart exit, while
    // presses 2.5 s apart just show the toast again.
    if (mPager.getCurrentItem() == 1) {
      mPager.setCurrentItem(INDEX_FEED, true);
    } else if (mFinish) {
      ToastUtils.cancel();
      ScreenStateManager.getInstance(this).release();
      PlayPolicy.current = PlayPolicy.DEFAULT;
      finish();
    } else if (!mMainFragment.onBackPressed()) {
      ToastUtils.show(R.string.click_again_to_exit);
      mFinish = true;
      new DelayHandler().postDelayed(() -> mFinish = false, 2 * 1000);
    }
  }

}
