package com.sina.weibocamera.camerakit.process.effect;

import com.weibo.image.core.render.BasicRender;

/**
 * The render that lays an effect's parts over the frames, each part showing the frame of its
 * animation that falls at the frame time.
 */
public class EffectRender extends BasicRender {
    private final Effect effect;

    public EffectRender(Effect effect) {
        this.effect = effect;
    }

    public Effect getEffect() {
        return effect;
    }

    /** The frame file of the part at timeUs after the effect started. */
    public String getFramePathAt(Effect.Part part, long timeUs) {
        return effect.getFramePath(part, (int) (timeUs * part.fps / 1000000));
    }
}
