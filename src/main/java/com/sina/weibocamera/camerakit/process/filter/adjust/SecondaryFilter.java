package com.sina.weibocamera.camerakit.process.filter.adjust;

import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.BasicRender;

/**
 * The beauty filter for skin whitening (美白); its adjuster's progress is the strength.
 */
public class SecondaryFilter extends Filter {

    public SecondaryFilter() {
        setAdjuster(new Adjuster(new BasicRender()));
    }
}
