package com.sina.weibocamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.ui.activity.SplashActivity;
import com.weibo.balloonfish.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests and the start command share: waiting for the app, following it, reading it. */
public final class AppHarness {

  private AppHarness() {
  }

  /** Runs the main looper (the network answers on other threads) until the condition holds. */
  public static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      idle(50);
    }
  }

  /** Lets the app run for this long, in app time and in wall time. */
  public static void settle(long millis) {
    long end = System.currentTimeMillis() + millis;
    for (long ran = 0; ran < millis || System.currentTimeMillis() < end; ran += 50) {
      idle(50);
    }
  }

  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    try {
      Thread.sleep(10);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Starts the activity that the given one asked for, as the system would, or returns null. */
  public static Activity follow(Activity from) {
    Intent next = shadowOf(from).getNextStartedActivity();
    if (next == null) {
      next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    if (next == null) {
      return null;
    }
    try {
      Class<? extends Activity> type =
          Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      return Robolectric.buildActivity(type, next).setup().get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Starts the app from its launcher activity, as the home screen does, and follows it until an
   * activity of the given type is on screen.
   */
  public static <T extends Activity> T launch(Class<T> until) {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    ActivityController<SplashActivity> splash =
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    Activity[] current = {splash.get()};
    waitFor(until.getSimpleName(), () -> {
      Activity next = follow(current[0]);
      if (next != null) {
        current[0] = next;
      }
      return until.isInstance(current[0]);
    });
    // As the system does, the finished splash goes; else an ad arriving late opens a second screen.
    if (splash.get().isFinishing()) {
      splash.pause().stop().destroy();
    }
    return until.cast(current[0]);
  }

  /** The stub server's answer to a call (path with its query), made as the given session. */
  public static JsonObject server(String path, String session) throws IOException {
    Request.Builder request = new Request.Builder().url("http://localhost:"
        + RuntimeEnvironment.getApplication().getString(R.string.net_server_port) + "/" + path);
    if (session != null) {
      request.header("X-Session-Id", session);
    }
    try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
      return new JsonParser().parse(response.body().string()).getAsJsonObject();
    }
  }

  /** Signs in the sign-in stand-in's account as the app does after the login call. */
  public static void signIn(String uid, String sessionId) {
    LoginInfo info = new LoginInfo();
    info.user = new User();
    info.user.id = uid;
    info.sessionId = sessionId;
    UserSession.saveLogin(info, null);
  }

  /** The texts the screen shows, one line each, in layout order. */
  public static String texts(Activity activity) {
    StringBuilder out = new StringBuilder();
    texts(activity.getWindow().getDecorView(), out);
    return out.toString();
  }

  private static void texts(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  /** Draws the activity's window into a PNG file. */
  public static void screenshot(Activity activity, File file) throws IOException {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
