/*
 * Checks the text DateFormatUtils.format makes from a created_at value. Millisecond timestamps 30
 * seconds, five minutes and three hours old give relative phrases, and one 25 hours old gives a
 * month-day date, or a full date if it fell in another year. Ten-digit seconds, the API's date
 * text and a plain date give the full date, other text comes back unchanged, and null gives an
 * empty string.
 */
package com.sina.weibocamera.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The times under comments, messages, stories and users, from the server's created_at. */
@RunWith(RobolectricTestRunner.class)
public class DateFormatUtilsTest {

  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Builds a timestamp the given number of milliseconds before now, as decimal text, the way the
   * server sends created_at.
   */
  private String ago(long millis) {
    return DateFormatUtils.format(context, String.valueOf(System.currentTimeMillis() - millis));
  }

  @Test
  public void showsHowLongAgo() {
    assertEquals("刚刚", ago(30 * 1000L));
    // The extra 500 ms keeps the age clear of the exact five-minute boundary.
    assertEquals("5分钟前", ago(5 * 60 * 1000L + 500));
    assertEquals("3小时前", ago(3 * 3600 * 1000L + 500));
    long dayBefore = System.currentTimeMillis() - 25 * 3600 * 1000L;
    Calendar then = Calendar.getInstance();
    then.setTimeInMillis(dayBefore);
    // A time 25 hours back can fall in the previous year just after New Year, so the expected
    // pattern is chosen from that time's year.
    boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    assertEquals(new SimpleDateFormat(thisYear ? "MM-dd" : "yyyy-MM-dd", Locale.getDefault())
        .format(new Date(dayBefore)), DateFormatUtils.format(context, String.valueOf(dayBefore)));
    // Seconds, the API's date text and a plain date are read too; other text stays as it is.
    assertEquals("2011-05-31", DateFormatUtils.format(context, "1306835215"));
    assertEquals("2011-05-31", DateFormatUtils.format(context, "Tue May 31 17:46:55 +0800 2011"));
    assertEquals("2011-05-31", TimeUtils.formatTime(context, "2011-05-31 17:46:55"));
    assertEquals("昨天", DateFormatUtils.format(context, "昨天"));
    assertEquals("", DateFormatUtils.format(context, null));
  }
}
