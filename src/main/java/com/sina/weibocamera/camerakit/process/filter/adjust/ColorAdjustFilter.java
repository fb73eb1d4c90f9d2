package com.sina.weibocamera.camerakit.process.filter.adjust;

import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
import com.weibo.image.core.render.BasicRender;

/**
 * The beauty filter for colour tone (brightness and saturation); its adjuster's progress is the strength.
 */
public class ColorAdjustFilter extends Filter {

    public ColorAdjustFilter() {
        setAdjuster(new Adjuster(new BasicRender()));
    }
}
