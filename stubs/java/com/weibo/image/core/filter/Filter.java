// Stand-in for the GL render engine's Filter (no engine is served): a filter is an adjuster over
// one render. Here it only keeps that pair; nothing is drawn.
package com.weibo.image.core.filter;

public class Filter {
  private Adjuster adjuster;

  public Adjuster getAdjuster() {
    return adjuster;
  }

  public void setAdjuster(Adjuster adjuster) {
    this.adjuster = adjuster;
  }
}
