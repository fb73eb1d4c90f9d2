/*
 * Switches user 1007's comment privacy to choice 1 and back to 0, so the account ends where it
 * began, and checks both the label and the server after each pick.
 */
package com.sina.weibocamera.ui.activity.settings;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sina.weibocamera.AppHarness;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingPrivacyActivityTest {

  @Test
  public void chosenCommentPrivacyIsSavedAndShown() {
    String session = AppHarness.signIn("1007");
    SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().get();
    String[] choices = privacy.getResources().getStringArray(R.array.comment_choice_list);
    TextView shown = privacy.findViewById(R.id.details);
    for (int choice : new int[] {1, 0}) {
      // other is the opposite index. For choice 1 it is 0, so the first pass waits until the
      // screen shows choices[0], picks choices[1], and expects is_allow_comment to read "1"; the
      // second pass reverses this.
      int other = 1 - choice;
      AppHarness.waitFor("the setting", () -> choices[other].equals(shown.getText().toString()));
      shown.performClick();
      AppHarness.choose(choices[choice]);
      AppHarness.waitFor("the choice", () -> choices[choice].equals(shown.getText().toString()));
      assertEquals(String.valueOf(choice), AppHarness.server("setting/privacy/get", session).getAsJsonObject("data").get("is_allow_comment").getAsString());
    }
  }
}
