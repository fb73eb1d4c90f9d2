/*
 * Exercises the shaft popup under Robolectric by opening it on a bare activity and driving its
 * shaft view with synthetic touches and button clicks. The listener appends one word per callback
 * to a shared buffer, and each test ends by checking that buffer for the exact order of callbacks.
 * The first test checks that a drag is written into the ShaftSettings so that a later popup opened
 * on the same settings restores the circle or line shape. The second checks that two taps drop the
 * circle scale to 0, and that choosing none and then cancelling leaves no adjuster.
 */
package com.sina.weibocamera.camerakit.ui.view.moveshaft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.camerakit.process.tool.settings.ShaftSettings;
import com.weibo.balloonfish.R;
import com.weibo.image.core.filter.Adjuster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoveShaftPopupTest {
  private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
  /**
   * Shared by every popup a test opens, so the final assertion sees callbacks from several popups
   * in order; JUnit builds a new instance per test, so it starts empty each time.
   */
  private final StringBuilder calls = new StringBuilder();

  private MoveShaftPopup open(ShaftSettings settings) {
    MoveShaftPopup popup = new MoveShaftPopup(host, 0, settings, new ShaftListener() {
      @Override
      public void onTypeChanged(Adjuster from, Adjuster to) {
        // Writes "none " when the new adjuster is null, which tells switching the effect off apart
        // from picking a shape.
        calls.append(to == null ? "none " : "type ");
      }

      @Override
      public void onValueChanged(float value) {
        calls.append("value ");
      }

      @Override
      public void onCancel() {
        calls.append("cancel ");
      }

      @Override
      public void onConfirm() {
        calls.append("confirm ");
      }
    });
    // Shown at the decor view's origin, so touch coordinates given to the shaft view need no
    // offset; the width of 320 asserted later depends on the popup being laid out before it is
    // used.
    popup.showAtLocation(host.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    AppHarness.settle(100);
    return popup;
  }

  private static MoveShaftView shaft(MoveShaftPopup popup) {
    return popup.getContentView().findViewById(R.id.shift_shaft);
  }

  private static void touch(View view, long time, int action, float x, float y) {
    // Uses a down time of 0 and meta state 0, and recycles the event after dispatch because obtain
    // takes it from a shared pool.
    MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  /**
   * Sends down, a move halfway, a move to the full offset and then up, 50 ms apart; for example
   * drag(view, 160, 160, 40, -20) goes to (180, 150) and ends at (200, 140).
   */
  private static void drag(View view, float x, float y, float dx, float dy) {
    touch(view, 0, MotionEvent.ACTION_DOWN, x, y);
    touch(view, 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
    touch(view, 100, MotionEvent.ACTION_MOVE, x + dx, y + dy);
    touch(view, 150, MotionEvent.ACTION_UP, x + dx, y + dy);
  }

  @Test
  public void dragWritesWhatTheNextPopupReadsBack() {
    ShaftSettings settings = new ShaftSettings();
    MoveShaftPopup popup = open(settings);
    popup.getContentView().findViewById(R.id.circle).performClick();
    MoveShaftView view = shaft(popup);
    assertEquals(320, view.getWidth());
    // Starts the drag at the middle of the 320-wide view.
    drag(view, 160, 160, 40, -20);
    PointF center = new PointF(view.getCircleCenter().x, view.getCircleCenter().y);
    float radius = view.getCircleRadius();
    // OK sets the type to circle with a scale of 1 and fires "confirm ".
    popup.getContentView().findViewById(R.id.ok).performClick();
    assertEquals(ShaftSettings.TYPE_CIRCLE, settings.getControlType());
    assertEquals(1f, settings.getCircle().getScale(), 0);

    // A fresh popup on the same settings must place the circle within half a pixel of where the
    // drag left it.
    MoveShaftView again = shaft(open(settings));
    assertEquals(center.x, again.getCircleCenter().x, 0.5f);
    assertEquals(center.y, again.getCircleCenter().y, 0.5f);
    assertEquals(radius, again.getCircleRadius(), 0.5f);

    // Changing the type on the settings object directly fires no listener call.
    settings.setControlType(ShaftSettings.TYPE_LINE);
    popup = open(settings);
    view = shaft(popup);
    drag(view, 160, 160, 0, 50);
    PointF start = new PointF(view.getLineCenterStart().x, view.getLineCenterStart().y);
    float width = view.getLineWidth();
    // No OK is clicked here, so the reopened popup can read the line back only because the drag
    // itself wrote it.
    again = shaft(open(settings));
    assertEquals(start.y, again.getLineCenterStart().y, 0.5f);
    assertEquals(width, again.getLineWidth(), 0.5f);
    // Expects "type" from the circle button, "value" from the first drag, "confirm" from OK and
    // "value" from the line drag; opening popups and setting the type add nothing.
    assertEquals("type value confirm value ", calls.toString());
  }

  @Test
  public void resetTurnsTheBlurOffAndCancelOrNoneLeaveNoShape() {
    ShaftSettings settings = new ShaftSettings();
    settings.setControlType(ShaftSettings.TYPE_CIRCLE);
    MoveShaftPopup popup = open(settings);
    View view = shaft(popup);
    // Two taps at (100, 100), 120 ms apart, leave the circle scale at 0 and add one "value ".
    touch(view, 0, MotionEvent.ACTION_DOWN, 100, 100);
    touch(view, 50, MotionEvent.ACTION_UP, 100, 100);
    touch(view, 120, MotionEvent.ACTION_DOWN, 100, 100);
    touch(view, 170, MotionEvent.ACTION_UP, 100, 100);
    assertEquals(0f, settings.getCircle().getScale(), 0);

    // The none button clears both the type and the adjuster, and fires "none ".
    popup.getContentView().findViewById(R.id.no).performClick();
    assertEquals(ShaftSettings.TYPE_NONE, settings.getControlType());
    assertNull(settings.getAdjuster());
    // A drag after choosing none adds no "value " to the buffer.
    drag(view, 160, 160, 40, 40);
    popup.getContentView().findViewById(R.id.cancel).performClick();
    assertFalse(popup.isShowing());
    assertEquals("value none cancel ", calls.toString());
  }
}
