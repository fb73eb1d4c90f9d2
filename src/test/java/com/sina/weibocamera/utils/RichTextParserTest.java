/*
 * Runs RichTextParser over sample titles and comments and checks which spans it adds and over
 * which text. covered lists the text under each span of a type, in the order getSpans returns
 * them, and list builds the expected lists. getDisplayContent is checked for what it drops and
 * keeps, and parse for each kind of span. The mention and web spans are also clicked, and the
 * intent each starts is read back.
 */
package com.sina.weibocamera.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.sina.weibocamera.AppHarness;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.utils.span.AtClickableSpan;
import com.sina.weibocamera.utils.span.LinkImageSpan;
import com.sina.weibocamera.utils.span.TopicClickableSpan;
import com.sina.weibocamera.utils.span.WebClickableSpan;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Titles and comments with @names, #topics#, links and [emotions], as the feed shows them. */
@RunWith(RobolectricTestRunner.class)
public class RichTextParserTest {

  /**
   * JUnit makes a new test instance for each test, so each test gets its own activity as the
   * context for the parser and the clicks.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  /** The text each span of the type covers, in order. */
  private static List<String> covered(Spanned text, Class<?> type) {
    List<String> out = new ArrayList<>();
    for (Object span : text.getSpans(0, text.length(), type)) {
      // The start and end of each span give the text it covers, so an image span reports the
      // characters it replaces, not the image.
      out.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
    }
    return out;
  }

  private static List<String> list(String... items) {
    List<String> out = new ArrayList<>();
    for (String item : items) {
      out.add(item);
    }
    return out;
  }

  @Test
  public void displayTextKeepsMentionsAndEmotionsOnly() {
    // The leading zero-width space, the topic, the link and the trailing source in full-width
    // brackets are removed, which leaves two spaces where the topic was and one where the link
    // was.
    Spanned shown = RichTextParser.getDisplayContent(
        "\u200b周末去海边 #夏天# @阿蓝 看http://t.cn/Rabc123 [哈哈]（来自视频相机）", activity);
    assertEquals("周末去海边  @阿蓝 看 [哈哈]", shown.toString());
    assertEquals(list("@阿蓝"), covered(shown, AtClickableSpan.class));
    assertEquals(list("[哈哈]"), covered(shown, ImageSpan.class));
    // Topics and links get no span in display text, so only mentions and emotions stay clickable
    // or drawn.
    assertEquals(0, shown.getSpans(0, shown.length(), TopicClickableSpan.class).length);
    assertEquals(0, shown.getSpans(0, shown.length(), WebClickableSpan.class).length);
  }

  @Test
  public void parseMarksEveryKind() {
    // The text holds a reply prefix, a topic with no spaces around it, a link, a known and an
    // unknown bracketed emotion, a symbol, an emoji made of a surrogate pair, and a bare @ at the
    // end.
    Spannable text = new SpannableString(
        "回复@旅行的鱼:好美#夏天#看http://t.cn/Rabc123 [爱你][没有]\u2600\ud83d\ude00@");
    RichTextParser.parse(activity, text, null);
    // The mention stops at the colon and leaves out the 回复 before it; the lone @ at the end gets
    // no span.
    assertEquals(list("@旅行的鱼"), covered(text, AtClickableSpan.class));
    assertEquals(list("#夏天#"), covered(text, TopicClickableSpan.class));
    assertEquals(list("http://t.cn/Rabc123"), covered(text, WebClickableSpan.class));
    // The link carries both a click span and an image span over the same range.
    assertEquals(list("http://t.cn/Rabc123"), covered(text, LinkImageSpan.class));
    // Known emotions, the symbol emoji and an emoji outside the basic plane become images.
    assertEquals(list("[爱你]", "\u2600", "\ud83d\ude00"), covered(text, ImageSpan.class));
  }

  @Test
  public void tapsOpenTheProfileAndThePage() {
    Spannable text = new SpannableString("@阿蓝 看http://t.cn/Rabc123 ");
    RichTextParser.parse(activity, text, null);
    TextView view = new TextView(activity);
    view.setText(text);
    // The span is clicked directly with the view it belongs to, and the intent it starts is read
    // from the activity's shadow.
    text.getSpans(0, text.length(), AtClickableSpan.class)[0].onClick(view);
    Intent profile = shadowOf(activity).getNextStartedActivity();
    assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
    assertEquals("阿蓝", ((User) profile.getSerializableExtra(UserActivity.KEY_USER)).name);
    // The profile opened by name shows that user.
    Activity opened = Robolectric.buildActivity(UserActivity.class, profile).setup().get();
    // The profile is opened with the exact intent the click built, so the name in the User extra
    // must be enough to load that user; only the user's own text ends the wait.
    AppHarness.waitFor("the profile", () -> AppHarness.texts(opened).contains("喜欢蓝色"));

    text.getSpans(0, text.length(), WebClickableSpan.class)[0].onClick(view);
    Intent page = shadowOf(activity).getNextStartedActivity();
    assertEquals(SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
    // The link is passed on unchanged as the page's URL extra.
    assertEquals("http://t.cn/Rabc123", page.getStringExtra(SimpleWebViewActivity.KEY_URL));
  }
}
