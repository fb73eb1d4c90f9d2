package com.sina.weibocamera.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The splash ad's rules: when it may show, and for how long. */
public class AdvertiseTest {

  private static Advertise ad(int type, Object start, Object end) {
    Advertise ad = new Advertise();
    ad.type = type;
    ad.startTime = String.valueOf(start);
    ad.endTime = String.valueOf(end);
    return ad;
  }

  @Test
  public void validOnlyBetweenItsStartAndEnd() {
    long now = System.currentTimeMillis();
    assertTrue(ad(0, now - 60000, now + 60000).isValid());

    Advertise future = ad(0, now + 60000, now + 120000);
    assertFalse(future.isValid());
    assertFalse(future.isExpired());

    Advertise past = ad(0, now - 120000, now - 60000);
    assertFalse(past.isValid());
    assertTrue(past.isExpired());

    // A start that cannot be read never holds an ad back; an end that cannot be read ends it.
    assertTrue(ad(0, "", now + 60000).isValid());
    assertTrue(ad(0, now - 60000, "soon").isExpired());
  }

  @Test
  public void showTimeFollowsTheType() {
    assertEquals(3000, ad(Advertise.TYPE_PIC, 0, 0).getMaxShowTime());
    assertEquals(4000, ad(Advertise.TYPE_GIF, 0, 0).getMaxShowTime());
    assertEquals(5000, ad(Advertise.TYPE_VIDEO, 0, 0).getMaxShowTime());
    assertEquals(3000, ad(7, 0, 0).getMaxShowTime());
  }
}
