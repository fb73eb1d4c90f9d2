package com.sina.weibocamera.camerakit.process.filter.adjust;

import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.BasicRender;

/**
 * The beauty filter for face shaping: bigger eyes and a thinner face (大眼瘦脸); its adjuster's progress is the strength.
 */
public class TertiaryFilter extends Filter {

    public TertiaryFilter() {
        setAdjuster(new Adjuster(new BasicRender()));
    }
}
