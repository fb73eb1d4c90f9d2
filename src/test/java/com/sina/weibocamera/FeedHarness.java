package com.sina.weibocamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.WeiboLoginHelper;
import com.weibo.balloonfish.R;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the feed screens' tests share: signing in, reading screens and dialogs, asking the server. */
public final class FeedHarness {

  private FeedHarness() {
  }

  /** A plain activity to start screens from, signed in (through the app's login) or signed out. */
  public static Activity start(boolean signedIn) {
    UserSession.logout();
    Activity home = Robolectric.buildActivity(Activity.class).setup().get();
    if (signedIn) {
      new WeiboLoginHelper(home).login(null);
      AppHarness.waitFor("sign-in", UserSession::isLoggedIn);
    }
    return home;
  }

  /**
   * The texts of a view tree, one line each, after a layout pass (the choreographer is paused).
   * A window's first frame attaches its views; laying them out before it would leave them detached.
   */
  public static String texts(View root) {
    if (root.getParent() != null && !root.isAttachedToWindow()) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    int width = root.getWidth() > 0 ? root.getWidth() : 320;
    int height = root.getHeight() > 0 ? root.getHeight() : 470;
    root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, width, height);
    StringBuilder out = new StringBuilder();
    collect(root, out);
    return out.toString();
  }

  public static String texts(Activity activity) {
    return texts(activity.getWindow().getDecorView());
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

  /** The dialog on top, laid out. */
  public static Dialog dialog() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    texts(dialog.getWindow().getDecorView());
    return dialog;
  }

  /** Taps the child of the list whose texts contain the label, as a finger would. */
  public static void tap(ViewGroup list, String label) {
    texts(list.getRootView());
    for (int i = 0; i < list.getChildCount(); i++) {
      if (texts(list.getChildAt(i)).contains(label)) {
        list.getChildAt(i).performClick();
        return;
      }
    }
    throw new AssertionError("no " + label + " in " + texts(list));
  }

  /** The text of the last toast (the app's toasts carry an icon in a view of their own). */
  public static String toast() {
    if (ShadowToast.getLatestToast() == null) {
      return "";
    }
    View view = ShadowToast.getLatestToast().getView();
    return view == null ? ShadowToast.getTextOfLatestToast() : texts(view);
  }

  /** The stub server's answer to a call (signed out), as the JSON text it sends. */
  public static String server(Context context, String call) throws Exception {
    String port = context.getString(R.string.net_server_port);
    try (InputStream in = new URL("http://localhost:" + port + "/" + call).openStream()) {
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
  }
}
