// Stand-in for BadgeView's Badge (library not served): the settings of a number badge drawn over a
// target view.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
  Badge bindTarget(View target);

  Badge setBadgeNumber(int number);

  Badge setBadgeBackgroundColor(int color);

  Badge setBadgeTextColor(int color);

  Badge setBadgeTextSize(float size, boolean isDpValue);

  Badge setExactMode(boolean exact);

  Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

  Badge setBadgeGravity(int gravity);

  void hide(boolean animate);
}
