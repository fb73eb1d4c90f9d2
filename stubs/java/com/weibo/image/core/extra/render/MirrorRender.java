// Stand-in for the GL render engine's Mirror effect render (no GL; see BasicRender).
package com.weibo.image.core.extra.render;

import com.weibo.image.core.render.BasicRender;

public class MirrorRender extends BasicRender {
}
