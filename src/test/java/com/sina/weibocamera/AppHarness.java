package com.sina.weibocamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.push.PushManager;
import com.sina.push.response.PushDataPacket;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.WeiboLoginHelper;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.common.network.request.HostConfig;
import com.sina.weibocamera.common.view.dialog.ActionSheetDialog;
import com.sina.weibocamera.manager.api.ApiHolder;
import com.sina.weibocamera.manager.api.CameraApiService;
import com.sina.weibocamera.ui.activity.SchemeActivity;
import com.sina.weibocamera.ui.activity.SplashActivity;
import com.sina.weibocamera.ui.activity.home.VideoListActivity;
import com.weibo.balloonfish.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests and the start command share: running the app, opening its screens and acting on
 * them as a user does, reading what they show, and asking the stub server as others would.
 */
public final class AppHarness {

  private AppHarness() {
  }

  /** Runs the main looper (the network answers on other threads) until the condition holds. */
  public static void waitFor(String what, BooleanSupplier condition) {
    Supplier<Boolean> holds = () -> condition.getAsBoolean() ? Boolean.TRUE : null;
    waitFor(what, holds);
  }

  /** Runs the main looper as waitFor does until value gives something: the first non-null it gives. */
  public static <T> T waitFor(String what, Supplier<T> value) {
    long end = System.currentTimeMillis() + 20000;
    for (T found; ; idle(50)) {
      if ((found = value.get()) != null) {
        return found;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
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

  /**
   * A plain activity to start screens from, signed in (through the app's login) or signed out (as
   * the host starts each app).
   */
  public static Activity start(boolean signedIn) {
    Activity home = Robolectric.buildActivity(Activity.class).setup().get();
    if (signedIn) {
      signInThroughApp(home);
    }
    return home;
  }

  /** Opens an app link (weibocamera://...) and returns the screen it leads to. */
  public static Activity link(String uri) {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    return follow(Robolectric.buildActivity(SchemeActivity.class, view).setup().get());
  }

  /** Opens the feed of this status from a screen, as a tap on it does, once its comments show. */
  public static VideoListActivity feed(Activity from, String mid) {
    VideoListActivity.launch(from, mid);
    VideoListActivity screen = (VideoListActivity) follow(from);
    waitFor("the feed", () -> texts(screen).contains("评论 "));
    return screen;
  }

  /**
   * The intent of the screen of this type that from asked for last; others asked for are skipped.
   * The started intents come last first, and all of them are taken.
   */
  public static Intent started(Activity from, Class<?> type) {
    Intent found = null;
    for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
      if (found == null && next.getComponent() != null
          && next.getComponent().getClassName().equals(type.getName())) {
        found = next;
      }
    }
    if (found == null) {
      throw new AssertionError("no " + type.getSimpleName() + " started");
    }
    return found;
  }

  /** The first fragment of this type on the screen, or null. */
  public static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
    for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        return type.cast(fragment);
      }
    }
    return null;
  }

  /** The stub server's JSON answer to a GET of path (with its query), as session (or nobody). */
  public static JsonObject server(String path, String session) {
    Request.Builder request = new Request.Builder().url("http://localhost:"
        + RuntimeEnvironment.getApplication().getString(R.string.net_server_port) + "/" + path);
    if (session != null) {
      request.header("X-Session-Id", session);
    }
    try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
      return new JsonParser().parse(response.body().string()).getAsJsonObject();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The statuses of a list the stub server answers with (data.statuses[*].status), as session (or nobody). */
  public static List<JsonObject> statuses(String path, String session) {
    List<JsonObject> statuses = new ArrayList<>();
    for (JsonElement feed : server(path, session).getAsJsonObject("data").getAsJsonArray("statuses")) {
      statuses.add(feed.getAsJsonObject().getAsJsonObject("status"));
    }
    return statuses;
  }

  /** Signs the seeded user in on the server (user/login with the user's token): its session id. */
  public static String login(String uid) {
    return server("user/login?uid=" + uid + "&access_token=stub_token_" + uid, null)
        .getAsJsonObject("data").get("session_id").getAsString();
  }

  /** Signs the user in with this session as the app does after the login call. */
  public static void signIn(String uid, String sessionId) {
    LoginInfo info = new LoginInfo();
    info.user = new User();
    info.user.id = uid;
    info.sessionId = sessionId;
    UserSession.saveLogin(info, null);
  }

  /** Signs the seeded user in on the server and in the app: the session id. */
  public static String signIn(String uid) {
    String session = login(uid);
    signIn(uid, session);
    return session;
  }

  /** Signs in through the app's login from the screen (the sign-in stand-in's account, 1001). */
  public static void signInThroughApp(Activity from) {
    new WeiboLoginHelper(from).login(null);
    waitFor("sign-in", UserSession::isLoggedIn);
  }

  /** Makes uid a new fan of 1001 (unfollowing first, so the follow is new): uid's session. */
  public static String newFan(String uid) {
    String fan = login(uid);
    server("friendships/destroy?ouid=1001", fan);
    server("friendships/create?ouid=1001", fan);
    return fan;
  }

  /** Hands the app a push message as the push service does; link null leaves the link out. */
  public static void push(String title, String content, String link) {
    JsonObject message = new JsonObject();
    message.addProperty("title", title);
    message.addProperty("content", content);
    if (link != null) {
      JsonObject scheme = new JsonObject();
      scheme.addProperty("scheme", link);
      message.add("weibocamera", scheme);
    }
    JsonObject packet = new JsonObject();
    packet.addProperty("extra", message.toString());
    Application app = RuntimeEnvironment.getApplication();
    app.sendBroadcast(new Intent(PushManager.ACTION_MESSAGE).setPackage(app.getPackageName())
        .putExtra("action", 10001).putExtra("KEY_MSG_MPS_PUSH_DATA", new PushDataPacket(packet.toString())));
  }

  /** Installs an app on the device, with its signing certificates if given. */
  public static void install(String packageName, int versionCode, Signature... signatures) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.versionCode = versionCode;
    info.signatures = signatures.length == 0 ? null : signatures;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }

  /** Connects the device to a network of this ConnectivityManager type, or to none if negative. */
  public static void network(int type) {
    ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
  }

  /**
   * Points the app's API at a port where nothing listens, so its calls fail as they do when the
   * server can't be reached; ApiHolder.init() points it back.
   */
  public static void serverUnreachable() throws ReflectiveOperationException {
    Field service = ApiHolder.class.getDeclaredField("service");
    service.setAccessible(true);
    service.set(null, HostConfig.newBuilder().baseUrl("http://localhost:1/").build().create(CameraApiService.class));
  }

  public static String texts(Activity activity) {
    return texts(activity.getWindow().getDecorView());
  }

  /**
   * The texts the view shows, one line each, in layout order, after a layout pass of its window
   * (the choreographer is paused). A window's first frame attaches its views; laying them out
   * before it would leave them detached.
   */
  public static String texts(View view) {
    View root = view.getRootView();
    if (root.getParent() != null && !root.isAttachedToWindow()) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    int width = root.getWidth() > 0 ? root.getWidth() : 320;
    int height = root.getHeight() > 0 ? root.getHeight() : 470;
    root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, width, height);
    StringBuilder out = new StringBuilder();
    collect(view, out);
    return out.toString();
  }

  private static void collect(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  public static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  public static String text(Activity screen, int id) {
    return text(screen.getWindow().getDecorView(), id);
  }

  /** The list's row that shows this text, scrolled to (other tests may have added rows above it), or null. */
  public static View row(RecyclerView list, String text) {
    for (int position = 0; list.getAdapter() != null && position <= list.getAdapter().getItemCount(); position++) {
      for (int i = 0; i < list.getChildCount(); i++) {
        StringBuilder shown = new StringBuilder();
        collect(list.getChildAt(i), shown);
        if (shown.indexOf(text) >= 0) {
          return list.getChildAt(i);
        }
      }
      list.scrollToPosition(position);
      settle(20);
    }
    return null;
  }

  /** The dialog on top, laid out. */
  public static Dialog dialog() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    texts(dialog.getWindow().getDecorView());
    return dialog;
  }

  /** Taps the choice with this title on the action sheet showing. */
  public static void choose(String title) {
    ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (title.equals(((ActionSheetDialog.ActionSheetItem) list.getItemAtPosition(i)).title)) {
        list.performItemClick(null, i, i);
        return;
      }
    }
    throw new AssertionError("no choice " + title);
  }

  /** Taps the positive button of the alert showing. */
  public static void confirm() {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  /** The text of the latest toast ("" if none), also of one showing a text view with an icon. */
  public static String toast() {
    Toast toast = ShadowToast.getLatestToast();
    if (toast == null) {
      return "";
    }
    if (toast.getView() instanceof TextView) {
      return ((TextView) toast.getView()).getText().toString();
    }
    return ShadowToast.getTextOfLatestToast();
  }

  /** Waits for a new toast (shown after this call) whose text is this text. */
  public static void waitForToast(String text) {
    int shown = ShadowToast.shownToastCount();
    waitFor("the toast " + text, () -> ShadowToast.shownToastCount() > shown && text.equals(toast()));
  }

  /** The view drawn as the display draws it. */
  public static Bitmap drawn(View view) {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  /** Whether the view, drawn, has a pixel of this colour (needs native graphics). */
  public static boolean shows(View view, int colour) {
    if (view.getWidth() == 0) {
      return false;
    }
    Bitmap bitmap = drawn(view);
    for (int x = 0; x < bitmap.getWidth(); x++) {
      for (int y = 0; y < bitmap.getHeight(); y++) {
        if (bitmap.getPixel(x, y) == colour) {
          return true;
        }
      }
    }
    return false;
  }

  /** Draws the activity's window into a PNG file. */
  public static void screenshot(Activity activity, File file) throws IOException {
    try (FileOutputStream out = new FileOutputStream(file)) {
      drawn(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
