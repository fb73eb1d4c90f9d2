package com.sina.weibocamera.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.common.utils.PreferenceUtils;
import com.sina.weibocamera.common.utils.json.JsonConverter;
import com.sina.weibocamera.manager.push2.ApiHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-in: the Weibo token is exchanged for a session, which is kept and sent with each call. */
@RunWith(RobolectricTestRunner.class)
public class WeiboLoginHelperTest {

  @After
  public void signOut() {
    UserSession.saveLogin(null, null);
  }

  @Test
  public void signInKeepsAndSendsTheSession() {
    UserSession.saveLogin(null, null);
    // Signed out, a call that needs a user is refused.
    assertEquals(1001, ApiHolder.getService().getNoticeNumbers().blockingFirst().code);

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
    assertTrue(ApiHolder.getService().getNoticeNumbers().blockingFirst().isSuccess());
  }
}
