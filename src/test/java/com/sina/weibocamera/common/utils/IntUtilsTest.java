package com.sina.weibocamera.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntUtilsTest {

  @Test
  public void formatsCountsInTenThousands() {
    // As the comment header shows likes and comments (its own rule), so the profile agrees.
    assertEquals("9999", IntUtils.formatCount(9999));
    assertEquals("1.0万", IntUtils.formatCount(10000));
    assertEquals("1.2万", IntUtils.formatCount(12999));
    assertEquals("15万", IntUtils.formatCount(155999));
    assertEquals("1.2亿", IntUtils.formatCount(123456789));
  }

  @Test
  public void readsNumbersLeniently() {
    // Ids and counts come as text from the server and from links; bad text gives the default.
    assertEquals(12, IntUtils.parseInt(" 12 "));
    assertEquals(-1, IntUtils.parseInt("12a", -1));
    assertEquals(0L, (long) IntUtils.parseLong(null));
    assertEquals(4001L, IntUtils.parseLong("4001", 0));
    assertEquals(0f, IntUtils.toFloat(""), 0f);
    assertEquals(30.0f, IntUtils.roundFloat(29.96f, 1), 0f);
  }
}
