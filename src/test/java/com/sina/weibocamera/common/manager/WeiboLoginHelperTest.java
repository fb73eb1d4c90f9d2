package com.sina.weibocamera.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.Screens;
import com.sina.weibocamera.ServerCalls;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.user.ProfileFragment;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeiboLoginHelperTest {

  @Test
  public void signInFromTheLoginPromptShowsTheProfileAndStories() {
    UserSession.logout();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    AppHarness.waitFor("the main page", () -> main.findViewById(R.id.story_btn) != null);
    View storyButton = main.findViewById(R.id.story_btn);
    assertEquals(View.GONE, storyButton.getVisibility());
    main.findViewById(R.id.home_bottom_profile).performClick();
    Dialog prompt = ShadowDialog.getLatestDialog();
    prompt.findViewById(R.id.confirm_login).performClick();
    View[] profile = {null};
    AppHarness.waitFor("the profile", () -> {
      for (Fragment f : main.getSupportFragmentManager().getFragments()) {
        if (f instanceof ProfileFragment && f.isVisible()) {
          profile[0] = f.getView();
        }
      }
      return profile[0] != null
          && "小橙".equals(Screens.text(profile[0], R.id.user_header_name));
    });
    assertFalse(prompt.isShowing());
    assertEquals(0, ServerCalls.get("notice/news", UserSession.getSessionId()).get("code").getAsInt());
    main.findViewById(R.id.home_bottom_home).performClick();
    assertEquals(View.VISIBLE, storyButton.getVisibility());
    AppHarness.settle(100); // ButterKnife re-enables clicks (a static flag) on the next loop
  }
}
