/*
 * Loads an unpacked effect package from folder. The config text goes to the caller's parser, and
 * the returned Effect gets its folder set. Each frame file of each part, and the sound when one is
 * named, is then checked to exist. Any missing file ends the load with an exception.
 */
package com.sina.weibocamera.camerakit.process.effect;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads an unpacked effect package: parses its config.json and checks that every frame it names
 * is in the folder.
 */
public class EffectReader {
    public static final String CONFIG = "config.json";

    public interface Parser<T> {
        T parse(String json) throws Exception;
    }

    public static Effect readEffect(Context context, String folder, Parser<Effect> parser) throws Exception {
        // Uses config.json as the config name; OldStickerReader passes its own name instead.
        return readEffect(context, folder, parser, CONFIG);
    }

    public static Effect readEffect(Context context, String folder, Parser<Effect> parser, String config)
            throws Exception {
        Effect effect = parser.parse(readText(folder + config));
        // A parser that returns null fails the load.
        if (effect == null) {
            throw new IOException("empty effect config in " + folder);
        }
        // Set before the checks because frame and music paths are folder plus file name, so folder
        // must end with '/'.
        effect.folder = folder;
        for (Effect.Part part : effect.parts) {
            // E.g. image "a" with 3 frames needs a0.png, a1.png and a2.png.
            for (int i = 0; i < part.frames; i++) {
                if (!new File(effect.getFramePath(part, i)).exists()) {
                    throw new FileNotFoundException(effect.getFramePath(part, i));
                }
            }
        }
        if (effect.music != null && !new File(effect.getMusicPath()).exists()) {
            throw new FileNotFoundException(effect.getMusicPath());
        }
        return effect;
    }

    private static String readText(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new java.io.FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                // read may return fewer bytes than asked for, so the loop runs until the array is
                // full or the stream ends.
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
