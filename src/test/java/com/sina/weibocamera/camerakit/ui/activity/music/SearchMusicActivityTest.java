/*
 * Checks the music search screen's three outcomes, each started by the keyboard search action. An
 * empty query gets a toast, a singer's name lists only that singer's song, and an unmatched query
 * shows the empty-result text and no earlier results.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sina.weibocamera.AppHarness;
import com.weibo.balloonfish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchMusicActivityTest {

  /** An empty query is refused; a query lists the songs whose name or singer matches, or none. */
  @Test
  public void searchesSongsAndRefusesAnEmptyQuery() {
    Activity search = Robolectric.buildActivity(SearchMusicActivity.class).setup().get();
    EditText query = search.findViewById(R.id.search_content);
    // The search action with an empty field gets only a toast.
    query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

    query.setText("阿蓝");
    query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    AppHarness.waitFor("the singer's song", () -> AppHarness.texts(search).contains("安静的夜"));
    // Matching by singer leaves the other song out of the list.
    assertFalse(AppHarness.texts(search).contains("夏日晴天"));

    query.setText("没有这首歌");
    query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    AppHarness.waitFor("no result", () -> AppHarness.texts(search).contains("没有找到相关内容"));
    // A later query replaces the earlier results rather than adding to them.
    assertFalse(AppHarness.texts(search).contains("安静的夜"));
  }
}
