/*
 * Adapts the first sticker format to the Effect loader. readEffect reads sticker.json, and this
 * adapter parses it with the caller's OldSticker parser and copies it into a single Effect part.
 * readEffect then checks that the part's frames exist.
 */
package com.sina.weibocamera.camerakit.process.sticker;

import android.content.Context;

import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.process.effect.EffectReader;

/**
 * Reads a first-format sticker package (sticker.json) and turns it into an Effect with one part.
 */
public class OldStickerReader {
    public static final String CONFIG = "sticker.json";

    public static Effect readOldSticker(Context context, String folder, EffectReader.Parser<OldSticker> parser)
            throws Exception {
        return EffectReader.readEffect(context, folder, json -> {
            OldSticker sticker = parser.parse(json);
            Effect effect = new Effect();
            effect.name = sticker.name;
            Effect.Part part = new Effect.Part();
            part.image = sticker.image;
            // frameCount maps to frames, centerX and centerY to x and y, and scale to the part
            // width.
            part.frames = sticker.frameCount;
            part.fps = sticker.fps;
            part.x = sticker.centerX;
            part.y = sticker.centerY;
            part.width = sticker.scale;
            effect.parts.add(part);
            return effect;
        }, CONFIG);
    }
}
