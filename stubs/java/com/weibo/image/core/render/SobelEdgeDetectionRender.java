// Stand-in for the GL render engine's edge-detection effect render (no GL; see BasicRender).
package com.weibo.image.core.render;

public class SobelEdgeDetectionRender extends BasicRender {
}
