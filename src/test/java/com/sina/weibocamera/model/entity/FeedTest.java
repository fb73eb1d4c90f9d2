package com.sina.weibocamera.model.entity;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** A feed as the lists find it, and its picture's ratio as the layout reads it. */
public class FeedTest {

  @Test
  public void aFeedIsNotFoundAmongFeedsWithoutStatus() {
    Feed feed = new Feed();
    feed.status = new Status();
    feed.status.mid = "4001";
    assertEquals(1, Arrays.asList(new Feed(), feed).indexOf(feed));
  }

  @Test
  public void aPictureWithoutGeometryIsSquare() {
    assertEquals(1f, new Pic().getRatioHw(), 0f);
    assertEquals(1f, new Pic().getRatioWh(), 0f);
  }
}
