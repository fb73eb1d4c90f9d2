/*
 * Tests sign-in two ways. The first calls WeiboLoginHelper.login on a bare activity and waits for
 * one of its three callbacks. It then checks the fields of UserSession, the copy saved in
 * preferences, and that a call refused while signed out now succeeds. The second signs in through
 * MainActivity's login prompt and checks that the profile and the story button change.
 */
package com.sina.weibocamera.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.utils.json.JsonConverter;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.user.ProfileFragment;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in: the Weibo token is exchanged for a session, which is kept and sent with each call. */
@RunWith(RobolectricTestRunner.class)
public class WeiboLoginHelperTest {

  @Test
  public void signInKeepsAndSendsTheSession() {
    // Signed out, a call that needs a user is refused.
    assertEquals(1001, ApiHolder.getService().getNoticeNumbers().blockingFirst().code);

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // A one-element array lets the anonymous callback store its outcome; null means no answer yet,
    // which is what waitFor polls.
    String[] result = {null};
    new WeiboLoginHelper(activity).login(new WeiboLoginHelper.LoginCallback() {
      @Override
      public void onLoginSuccess() {
        result[0] = "success";
      }

      @Override
      public void onLoginCancel() {
        result[0] = "cancel";
      }

      @Override
      public void onLoginFailure() {
        result[0] = "failure";
      }
    });
    // Waits for any of the three outcomes, so a failure or cancel ends the wait and is caught by
    // the next assertion.
    AppHarness.waitFor("the sign-in", () -> result[0] != null);
    assertEquals("success", result[0]);
    assertTrue(UserSession.isLoggedIn());
    assertEquals("1001", UserSession.getUserId());
    assertEquals("stub_token_1001", UserSession.getAccessToken());
    String session = UserSession.getSessionId();
    assertNotNull(session);
    // Kept for the next start, and sent: the same call now answers for the signed-in user.
    LoginInfo kept = JsonConverter.fromJson(PreferenceUtils.getString("prefer_login_info"), LoginInfo.class);
    assertEquals(session, kept.sessionId);
    assertEquals("1001", kept.user.id);
    // The same notice call that returned 1001 while signed out now succeeds.
    assertTrue(ApiHolder.getService().getNoticeNumbers().blockingFirst().isSuccess());
  }

  @Test
  public void signInFromTheLoginPromptShowsTheProfileAndStories() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Waits until story_btn exists; it starts hidden because no user is signed in.
    AppHarness.waitFor("the main page", () -> main.findViewById(R.id.story_btn) != null);
    View storyButton = main.findViewById(R.id.story_btn);
    assertEquals(View.GONE, storyButton.getVisibility());
    // While signed out, the profile tab opens the login prompt, which getLatestDialog returns.
    main.findViewById(R.id.home_bottom_profile).performClick();
    Dialog prompt = ShadowDialog.getLatestDialog();
    prompt.findViewById(R.id.confirm_login).performClick();
    // Done only when ProfileFragment is visible and its header shows the signed-in user's name.
    AppHarness.waitFor("the profile", () -> {
      ProfileFragment profile = AppHarness.fragment(main, ProfileFragment.class);
      return profile != null && profile.isVisible()
          && "小橙".equals(AppHarness.text(profile.getView(), R.id.user_header_name));
    });
    assertFalse(prompt.isShowing());
    // The server, asked with the new session id, answers notice/news with code 0.
    assertEquals(0, AppHarness.server("notice/news", UserSession.getSessionId()).get("code").getAsInt());
    main.findViewById(R.id.home_bottom_home).performClick();
    assertEquals(View.VISIBLE, storyButton.getVisibility());
  }
}
