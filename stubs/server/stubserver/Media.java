package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The files the answers point at: stubs/media as it is, and what the server makes in its own
 * folder (effect zips, uploaded videos).
 */
final class Media {

    static File mediaDir;
    static File generatedDir;
    /** Sizes of stubs/media files by name: the folder does not change while the server runs. */
    private static final Map<String, Long> sizes = new ConcurrentHashMap<>();

    private Media() {
    }

    static long size(String name) {
        return sizes.computeIfAbsent(name, n -> new File(mediaDir, n).length());
    }

    /**
     * Makes effects/<id>.zip for every effect as EffectCacheManager reads it: one top-level folder
     * named after the id holding the package (config.json, or sticker.json for type "0", with its
     * frames and sound), encrypted with the password md5("wbcamera_" + id); the zip's MD5 becomes
     * the effect's zip_md5.
     */
    static void makeEffectZips(State s) throws IOException {
        for (JsonObject effect : s.effects.values()) {
            long id = effect.get("id").getAsLong();
            File folder = new File(new File(generatedDir, "effect-src"), String.valueOf(id));
            folder.mkdirs();
            for (int frame = 0; frame < 2; frame++) {
                copy(State.s(effect, "icon"), new File(folder, "frame" + frame + ".png"));
            }
            JsonObject config = new JsonObject();
            config.addProperty("name", State.s(effect, "name"));
            if ("0".equals(State.s(effect, "type"))) {
                config.addProperty("image", "frame");
                config.addProperty("frame_count", 2);
                config.addProperty("fps", 4);
                config.addProperty("center_y", 0.3);
            } else {
                JsonObject part = new JsonObject();
                part.addProperty("image", "frame");
                part.addProperty("frames", 2);
                part.addProperty("fps", 4);
                part.addProperty("y", 0.3);
                JsonArray parts = new JsonArray();
                parts.add(part);
                config.add("parts", parts);
                if (effect.has("music")) {
                    copy(State.s(effect, "music"), new File(folder, "music.mp3"));
                    config.addProperty("music", "music.mp3");
                }
            }
            write(new File(folder, "0".equals(State.s(effect, "type")) ? "sticker.json" : "config.json"),
                    config.toString().getBytes(StandardCharsets.UTF_8));
            File zip = zip(folder, new File(generatedDir, "effects/" + id + ".zip"), Api.md5("wbcamera_" + id));
            effect.addProperty("zip_md5", Api.md5(Files.readAllBytes(zip.toPath())));
        }
    }

    /**
     * Makes filters/<id>.zip for every filter: a folder named after the id with lookup.png, a
     * 512x512 colour lookup table (8 x 8 tiles of 64 x 64, blue by tile) scaled by the filter's
     * tint.
     */
    static void makeFilterZips(State s) throws IOException {
        for (JsonObject filter : s.filters) {
            int id = filter.get("id").getAsInt();
            JsonArray tint = filter.getAsJsonArray("tint");
            BufferedImage lookup = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 512; y++) {
                for (int x = 0; x < 512; x++) {
                    int r = channel(x % 64, tint.get(0).getAsFloat());
                    int g = channel(y % 64, tint.get(1).getAsFloat());
                    int b = channel(y / 64 * 8 + x / 64, tint.get(2).getAsFloat());
                    lookup.setRGB(x, y, r << 16 | g << 8 | b);
                }
            }
            File folder = new File(new File(generatedDir, "filter-src"), String.valueOf(id));
            folder.mkdirs();
            ImageIO.write(lookup, "png", new File(folder, "lookup.png"));
            zip(folder, new File(generatedDir, "filters/" + id + ".zip"), null);
        }
    }

    private static int channel(int step, float tint) {
        return Math.min(255, Math.round(step * 255 / 63f * tint));
    }

    private static File zip(File folder, File zip, String password) throws IOException {
        zip.getParentFile().mkdirs();
        zip.delete();
        try {
            ZipParameters params = new ZipParameters();
            params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            if (password != null) {
                params.setEncryptFiles(true);
                params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                params.setPassword(password);
            }
            new ZipFile(zip).addFolder(folder, params);
        } catch (ZipException e) {
            throw new IOException(e);
        }
        return zip;
    }

    private static void copy(String name, File to) throws IOException {
        Files.copy(new File(mediaDir, name).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void write(File file, byte[] data) throws IOException {
        Files.write(file.toPath(), data);
    }

    /** The length of an MP4 in milliseconds, from its movie header ("mvhd"), or 0. */
    static int mp4Duration(byte[] data) {
        for (int i = 4; i + 28 < data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                ByteBuffer b = ByteBuffer.wrap(data, i + 4, data.length - i - 4);
                boolean v1 = b.get() == 1;
                b.position(b.position() + 3 + (v1 ? 16 : 8));
                long scale = b.getInt() & 0xffffffffL;
                long duration = v1 ? b.getLong() : b.getInt() & 0xffffffffL;
                return scale == 0 ? 0 : (int) (duration * 1000 / scale);
            }
        }
        return 0;
    }
}
