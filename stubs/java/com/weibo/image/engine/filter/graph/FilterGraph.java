// Stand-in for the render engine's filter graph: the graph is a list of nodes, each a set of
// filters that applies between two times of the video (microseconds).
package com.weibo.image.engine.filter.graph;

import com.weibo.image.core.filter.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterGraph {
  public static class FilterGraphNode {
    public List<Filter> filters = new ArrayList<>();
    public long startTime;
    public long endTime;
  }
}
