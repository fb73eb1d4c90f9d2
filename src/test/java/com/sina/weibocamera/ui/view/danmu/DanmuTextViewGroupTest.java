/*
 * Feeds nine comments to a DanmuTextViewGroup and checks how its rows take them and when it asks
 * for more. The group is laid out in an activity, given a listener that counts its calls, and
 * started. It is then checked by its data size and by whether its first three child rows draw
 * anything.
 */
package com.sina.weibocamera.ui.view.danmu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.model.entity.Comment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanmuTextViewGroupTest {

  @Test
  public void eachRowTakesTwoCommentsAndMoreAreAskedForWhenSixOrFewerWait() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    DanmuTextViewGroup danmu = new DanmuTextViewGroup(activity);
    activity.setContentView(danmu);
    AppHarness.texts(activity);
    // A one-element array lets the lambda raise the count, since a lambda can capture only
    // effectively final locals.
    int[] asked = {0};
    danmu.setGetMoreListener(() -> asked[0]++);
    List<Comment> comments = new ArrayList<>();
    for (int i = 0; i < 9; i++) {
      Comment comment = new Comment();
      comment.text = "弹幕" + i;
      comments.add(comment);
    }
    danmu.addComments(comments);

    danmu.start(false);
    // Three rows taking two comments each use six of the nine, which the requests counted below
    // rest on.
    AppHarness.waitFor("three rows served", () -> danmu.getDataSize() == 3);
    // 7 wait after the first row took two: no call yet; then 5 and 3.
    assertEquals(2, asked[0]);
    AppHarness.waitFor("the comments on screen", () -> draws(danmu.getChildAt(0))
        && draws(danmu.getChildAt(1)) && draws(danmu.getChildAt(2)));
  }

  /**
   * A row counts as drawn when any pixel of its rendered bitmap has nonzero alpha; a fully
   * transparent row returns false. Native graphics mode is what makes the bitmap hold real pixels.
   */
  private static boolean draws(View row) {
    Bitmap bitmap = AppHarness.drawn(row);
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    for (int pixel : pixels) {
      if (Color.alpha(pixel) != 0) {
        return true;
      }
    }
    return false;
  }
}
