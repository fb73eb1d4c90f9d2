// Stand-in for the render engine's offline pipeline: holds the frame size, the whole-video
// filters, the timed graph nodes, the face detector and the current frame time. It draws no
// pixels (no GL here).
package com.weibo.image.engine.video;

import com.weibo.image.core.face.IFaceDetector;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.engine.filter.graph.FilterGraph.FilterGraphNode;
import com.weibo.image.engine.video.graph.RenderOutput;

import java.util.ArrayList;
import java.util.List;

public class RenderPipeline {
  private final int width;
  private final int height;
  private final List<Filter> filters = new ArrayList<>();
  private final List<FilterGraphNode> nodes = new ArrayList<>();
  private final RenderOutput output = new RenderOutput();
  private IFaceDetector faceDetector;
  private long timestampUs;

  public RenderPipeline(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void setFaceDetect(IFaceDetector detector) {
    this.faceDetector = detector;
  }

  public void setGraphNodes(List<FilterGraphNode> graphNodes) {
    nodes.clear();
    nodes.addAll(graphNodes);
  }

  public void initFilters(List<Filter> list) {
    filters.clear();
    filters.addAll(list);
  }

  public RenderOutput getOutput() {
    return output;
  }

  public void setTimestamp(long timestampUs) {
    this.timestampUs = timestampUs;
  }

  public void destroy() {
    filters.clear();
    nodes.clear();
    faceDetector = null;
    output.release();
  }
}
