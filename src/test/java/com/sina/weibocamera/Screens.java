package com.sina.weibocamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.sina.weibocamera.common.view.dialog.ActionSheetDialog;
import com.sina.weibocamera.ui.activity.SchemeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests do on the app's screens as a user would, and what they read off the server. */
public final class Screens {

  private Screens() {
  }

  /** Opens an app link (weibocamera://...) and returns the screen it leads to. */
  public static Activity link(String uri) {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    return AppHarness.follow(Robolectric.buildActivity(SchemeActivity.class, view).setup().get());
  }

  /** The data part of the server's answer to a GET of path, as the user of session (or nobody). */
  public static JsonObject data(String path, String session) {
    return ServerCalls.get(path, session).getAsJsonObject("data");
  }

  public static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  public static String text(Activity screen, int id) {
    return text(screen.getWindow().getDecorView(), id);
  }

  /** The intent of the screen of this type that from asked for last; others asked for are skipped. */
  public static Intent started(Activity from, Class<?> type) {
    Intent found = null;
    for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
      if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
        found = next;
      }
    }
    if (found == null) {
      throw new AssertionError("no " + type.getSimpleName() + " started");
    }
    return found;
  }

  /** Taps the choice with this title on the action sheet showing. */
  public static void choose(String title) {
    ListView list = ShadowDialog.getLatestDialog().findViewById(com.weibo.balloonfish.R.id.action_sheet_list);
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

  /** The text of the latest toast, also of one showing a text view with an icon. */
  public static String toast() {
    Toast toast = ShadowToast.getLatestToast();
    if (toast != null && toast.getView() instanceof TextView) {
      return ((TextView) toast.getView()).getText().toString();
    }
    return ShadowToast.getTextOfLatestToast();
  }
}
