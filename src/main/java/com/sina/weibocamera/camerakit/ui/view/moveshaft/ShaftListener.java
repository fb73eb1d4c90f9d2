package com.sina.weibocamera.camerakit.ui.view.moveshaft;

import com.weibo.image.core.filter.Adjuster;

/**
 * Results of the tilt-shift popup: the control type, the shape's values, cancel and confirm.
 */
public interface ShaftListener {
    /**
     * The control type changed; to is null when the type became "none".
     */
    void onTypeChanged(Adjuster from, Adjuster to);

    void onValueChanged(float value);

    void onCancel();

    void onConfirm();
}
