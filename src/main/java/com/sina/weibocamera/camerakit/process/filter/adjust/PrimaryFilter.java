package com.sina.weibocamera.camerakit.process.filter.adjust;

import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.BasicRender;

/**
 * The beauty filter for skin smoothing (磨皮); its adjuster's progress is the strength.
 */
public class PrimaryFilter extends Filter {

    public PrimaryFilter() {
        setAdjuster(new Adjuster(new BasicRender()));
    }
}
