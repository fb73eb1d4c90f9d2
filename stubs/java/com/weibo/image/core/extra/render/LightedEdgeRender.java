// Stand-in for the GL render engine's LightedEdge effect render (no GL; see BasicRender).
package com.weibo.image.core.extra.render;

import com.weibo.image.core.render.BasicRender;

public class LightedEdgeRender extends BasicRender {
}
