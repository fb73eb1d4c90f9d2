/*
 * Robolectric tests of HttpUtils against the stub server. The first test does a signed-in round
 * trip through the privacy setting. The second checks when the app may send and what counts as an
 * answer. send makes a Wi-Fi request with the background flag true, the kind the background rule
 * lets through, so its calls go out with no activity in front.
 */
package com.sina.weibo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.weibo.exception.HttpException;
import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.network.request.HostConfig;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final String base = HostConfig.getBaseUrl();

  @Test
  public void getAndPostWithTheSessionCookie() throws Exception {
    // AppHarness.login gets a session id for user 1006 from the stub server; it is sent as the
    // session_id cookie.
    Map<String, String> cookies = Collections.singletonMap("session_id", AppHarness.login("1006"));
    Bundle form = new Bundle();
    form.putString("is_allow_comment", "1");
    assertEquals(0, code(send("POST", "setting/privacy/set", form, cookies)));
    JsonObject privacy = send("GET", "setting/privacy/get", null, cookies);
    assertEquals("1", privacy.getAsJsonObject("data").get("is_allow_comment").getAsString());
    form.putString("is_allow_comment", "0");
    // Puts the setting back to 0 after the check.
    send("POST", "setting/privacy/set", form, cookies);
    // Without the cookie the server does not know the user.
    assertEquals(1001, code(send("GET", "setting/privacy/get", null, null)));
  }

  /**
   * The first call fails on the mobile network even though its background flag is true.
   */
  @Test
  public void backgroundRuleMethodsAndStatus() {
    // In the background only Wi-Fi requests allowed in the background go out.
    assertThrows(NetworkException.class, () -> HttpUtils.sendRequest(app, base + "topic/list", "GET",
        null, null, null, ConnectivityManager.TYPE_MOBILE, false, true, null, true));
    // This call is on Wi-Fi but has the background flag false, so it fails too.
    assertThrows(NetworkException.class, () -> HttpUtils.sendRequest(app, base + "topic/list", "GET",
        null, null, null, ConnectivityManager.TYPE_WIFI, false, false, null, true));
    // In front any request goes, but only as GET or POST, and only a 2xx answer is one.
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    // Putting the app's main activity on top of the task list makes the app count as in front.
    task.topActivity = new ComponentName(app, "com.sina.weibocamera.ui.activity.main.MainActivity");
    shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    // PUT fails even in front, here on mobile with the background flag false.
    assertThrows(HttpException.class, () -> HttpUtils.sendRequest(app, base + "topic/list", "PUT",
        null, null, null, ConnectivityManager.TYPE_MOBILE, false, false, null, true));
    // A GET through requestText expects a non-2xx answer for this path and must throw.
    assertThrows(HttpException.class, () -> HttpUtils.requestText(app, ConnectivityManager.TYPE_MOBILE, "GET",
        null, base + "media/none.mp4", null, null, false));
  }

  private JsonObject send(String method, String path, Bundle form, Map<String, String> cookies) throws Exception {
    String text = HttpUtils.sendRequest(app, base + path, method, null, form, null,
        ConnectivityManager.TYPE_WIFI, false, true, cookies, true).getString();
    // Bodies are parsed as JSON objects; code reads their code field.
    return new JsonParser().parse(text).getAsJsonObject();
  }

  private static int code(JsonObject answer) {
    return answer.get("code").getAsInt();
  }
}
