// Stand-in for BadgeView's QBadgeView (library not served): binding wraps the target in a frame
// with this view on top, which draws a round badge with the number at the chosen corner.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
  private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int number;
  private boolean exact;
  private float offsetX;
  private float offsetY;
  private int gravity = Gravity.END | Gravity.TOP;

  public QBadgeView(Context context) {
    super(context);
    backgroundPaint.setColor(0xFFE84E40);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(dp(11));
  }

  @Override
  public Badge bindTarget(View target) {
    ViewGroup parent = (ViewGroup) target.getParent();
    if (parent != null) {
      int index = parent.indexOfChild(target);
      ViewGroup.LayoutParams params = target.getLayoutParams();
      parent.removeView(target);
      FrameLayout container = new FrameLayout(getContext());
      container.setId(target.getId());
      container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      parent.addView(container, index, params);
    }
    return this;
  }

  @Override
  public Badge setBadgeNumber(int number) {
    this.number = number;
    invalidate();
    return this;
  }

  @Override
  public Badge setBadgeBackgroundColor(int color) {
    backgroundPaint.setColor(color);
    invalidate();
    return this;
  }

  @Override
  public Badge setBadgeTextColor(int color) {
    textPaint.setColor(color);
    invalidate();
    return this;
  }

  @Override
  public Badge setBadgeTextSize(float size, boolean isDpValue) {
    textPaint.setTextSize(isDpValue ? dp(size) : size);
    invalidate();
    return this;
  }

  /** Exact mode shows the whole number; otherwise numbers above 99 show as "99+". */
  @Override
  public Badge setExactMode(boolean exact) {
    this.exact = exact;
    invalidate();
    return this;
  }

  @Override
  public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
    this.offsetX = isDpValue ? dp(offsetX) : offsetX;
    this.offsetY = isDpValue ? dp(offsetY) : offsetY;
    invalidate();
    return this;
  }

  @Override
  public Badge setBadgeGravity(int gravity) {
    this.gravity = gravity;
    invalidate();
    return this;
  }

  @Override
  public void hide(boolean animate) {
    // The animate argument is ignored in this stub, which just hides at once; the library's
    // QBadgeView can play a hide animation when it is true.
    setBadgeNumber(0);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // A number of 0 or less draws nothing in this stub, while the library's QBadgeView draws a
    // plain dot with no text for a negative number.
    if (number <= 0) {
      return;
    }
    String text = !exact && number > 99 ? "99+" : String.valueOf(number);
    Paint.FontMetrics fm = textPaint.getFontMetrics();
    float height = fm.descent - fm.ascent + dp(2);
    float width = Math.max(height, textPaint.measureText(text) + dp(8));
    int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    float left = horizontal == Gravity.LEFT ? offsetX
        : horizontal == Gravity.CENTER_HORIZONTAL ? (getWidth() - width) / 2 : getWidth() - width - offsetX;
    int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
    float top = vertical == Gravity.BOTTOM ? getHeight() - height - offsetY
        : vertical == Gravity.CENTER_VERTICAL ? (getHeight() - height) / 2 : offsetY;
    RectF rect = new RectF(left, top, left + width, top + height);
    canvas.drawRoundRect(rect, height / 2, height / 2, backgroundPaint);
    canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
  }

  private float dp(float value) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
  }
}
