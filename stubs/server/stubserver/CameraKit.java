/*
 * Registers the camera request handlers in a route map, and those handlers read and change the
 * shared State. The handlers cover effect and filter lists, music tags, lists, search and streams,
 * and a chunked upload. An upload begins with init, which requires a positive length and a check
 * value, stores the request fields under a random token and allocates a byte buffer of that
 * length. Each section call copies an MD5-checked body into the buffer at its start offset and
 * counts each offset once. When the received total equals the length and the whole buffer's MD5
 * matches, publish writes the file and adds either a story segment or a status, turning its
 * "#name#" tags into topics and creating any that are missing. A report of type 6 only looks up a
 * segment.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Api.done;
import static stubserver.Api.need;
import static stubserver.Api.ok;
import static stubserver.State.BAD_PARAM;
import static stubserver.State.FORBIDDEN;
import static stubserver.State.filter;
import static stubserver.State.s;

/**
 * The camera kit's services: effects, music, and the chunked upload that ends in a status.
 */
final class CameraKit {

    /** Upload section size in KB. */
    private static final int SECTION_KB = 256;

    /** A "#name#" topic tag in a status text. */
    private static final Pattern TOPIC_TAG = Pattern.compile("#([^#\\s]+)#");

    private CameraKit() {
    }

    static void routes(State s, Map<String, Api.Handler> r) {
        r.put("camera/effect/list", q -> {
            JsonObject o = new JsonObject();
            o.add("dynamicstickers", State.array(new java.util.ArrayList<>(s.effects.values()), s::effect));
            return ok(o);
        });
        r.put("camera/effect/show", q -> {
            JsonObject o = new JsonObject();
            o.add("dynamicsticker", s.effect(need(s.effects.get(q.num("id", 0)), "effect")));
            return ok(o);
        });
        r.put("camera/filter/list", q -> {
            JsonObject o = new JsonObject();
            o.addProperty("count", String.valueOf(s.filters.size()));
            o.add("filters", State.array(s.filters, f -> {
                JsonObject out = new JsonObject();
                for (String key : new String[]{"id", "name", "color", "cid", "cname", "tag_type"}) {
                    out.add(key, f.get(key));
                }
                out.addProperty("icon_small", s.media(s(f, "icon")));
                out.addProperty("icon_large", s.media(s(f, "icon")));
                out.addProperty("zip_url", s.media("filters/" + s(f, "id") + ".zip"));
                out.addProperty("mtime", String.valueOf(s.start));
                out.addProperty("status", "1");
                return out;
            }));
            return ok(o);
        });
        r.put("camera/music/tags", q -> {
            JsonObject o = Api.page(q, s.musicTags, "tags", t -> t);
            String first = s(s.musicTags.get(0), "id");
            o.add("musics", State.array(filter(s.music, m -> first.equals(s(m, "tag"))), m -> music(s, m)));
            return ok(o);
        });
        r.put("camera/music/list", q -> {
            String tag = q.need("tag");
            return ok(Api.page(q, filter(s.music, m -> tag.equals(s(m, "tag"))), "musics", m -> music(s, m)));
        });
        r.put("camera/music/search", q -> {
            String key = q.need("q").toLowerCase();
            return ok(Api.page(q, filter(s.music, m -> (s(m, "name") + " " + m.get("artist")).toLowerCase().contains(key)),
                    "musics", m -> music(s, m)));
        });
        r.put("camera/music/stream", q -> {
            JsonObject m = need(State.find(s.music, "id", q.need("id")), "music");
            JsonObject o = new JsonObject();
            o.addProperty("stream", s.media(s(m, "stream")));
            o.addProperty("lyric", s(m, "lyric"));
            o.add("anchor_point", m.get("anchor_point"));
            return ok(o);
        });

        r.put("camera/upload/init", q -> {
            String uid = uploader(s, q);
            long length = q.num("length", 0);
            if (length <= 0 || q.str("check") == null) {
                throw new Api.Failure(BAD_PARAM, "length and check are needed");
            }
            JsonObject upload = q.json();
            upload.addProperty("uid", uid);
            String token = UUID.randomUUID().toString().replace("-", "");
            s.uploads.put(token, upload);
            s.uploadData.put(token, new byte[(int) length]);
            JsonObject o = new JsonObject();
            o.addProperty("fileToken", token);
            o.addProperty("sectionSize", SECTION_KB);
            return o;
        });
        r.put("camera/upload/section", q -> {
            String token = q.need("filetoken");
            JsonObject upload = need(s.uploads.get(token), "upload");
            byte[] data = s.uploadData.get(token);
            long at = q.num("startloc", -1);
            JsonObject o = new JsonObject();
            if (at < 0 || at + q.body.length > data.length || !Api.md5(q.body).equals(q.str("sectioncheck"))) {
                o.addProperty("succeeded", false);
                return o;
            }
            System.arraycopy(q.body, 0, data, (int) at, q.body.length);
            JsonArray got = upload.has("sections") ? upload.getAsJsonArray("sections") : new JsonArray();
            if (!got.contains(new JsonPrimitive(at))) {
                got.add(new JsonPrimitive(at));
                upload.addProperty("received", (upload.has("received") ? upload.get("received").getAsLong() : 0) + q.body.length);
            }
            upload.add("sections", got);
            o.addProperty("succeeded", true);
            if (upload.get("received").getAsLong() == data.length && !upload.has("mid")) {
                if (!Api.md5(data).equals(s(upload, "check"))) {
                    o.addProperty("succeeded", false);
                    return o;
                }
                String mid = publish(s, upload, token, data);
                o.addProperty("mid", mid);
                o.addProperty("objectId", "obj_" + mid);
            }
            return o;
        });
        r.put("camera/video/report", q -> {
            if ("6".equals(q.str("type"))) {
                return State.find(s.segments(), "segment_id", q.need("mid")) != null ? done()
                        : Api.error(State.NOT_FOUND, "segment not found");
            }
            JsonObject st = Api.status(s, q);
            JsonObject editor = new JsonObject();
            editor.addProperty("display_name", q.str("effects"));
            editor.addProperty("filter_id", q.str("beauties"));
            editor.addProperty("sticker_id", q.str("musics"));
            st.add("editor", editor);
            return done();
        });
        r.put("video/upload_callback", q -> done());
    }

    private static JsonObject music(State s, JsonObject m) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "tag"}) {
            o.addProperty(key, s(m, key));
        }
        o.add("artist", m.get("artist"));
        o.addProperty("photo", s.media(s(m, "photo")));
        o.addProperty("a_url", s.media(s(m, "stream")));
        return o;
    }

    /** The uploading user: the access token's owner, else the session's. */
    private static String uploader(State s, StubServer.Req q) throws Api.Failure {
        String token = q.str("access_token");
        for (JsonObject u : s.users.values()) {
            if (token != null && token.equals(s(u, "token"))) {
                return s(u, "id");
            }
        }
        if (q.viewer == null) {
            throw new Api.Failure(FORBIDDEN, "invalid access token");
        }
        return q.viewer;
    }

    /**
     * Turns a finished upload into a status of its user, whose text's "#name#" tags become the
     * video's topics (new names make new topics), or, for a story upload, into a new segment of
     * the user's story. Returns the id of the status or segment.
     */
    private static String publish(State s, JsonObject upload, String token, byte[] data) throws Api.Failure {
        String name = "uploads/" + token + ".mp4";
        File file = new File(Media.generatedDir, name);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            throw new Api.Failure(BAD_PARAM, "cannot store upload");
        }
        int duration = Media.mp4Duration(data);
        String id = s.newId();
        if ("1".equals(s(upload, "story"))) {
            JsonObject story = State.find(s.stories, "uid", s(upload, "uid"));
            if (story == null) {
                story = new JsonObject();
                story.addProperty("story_id", s.newId());
                story.addProperty("uid", s(upload, "uid"));
                story.add("segments", new JsonArray());
                s.stories.add(0, story);
            }
            JsonObject segment = new JsonObject();
            segment.addProperty("segment_id", id);
            segment.addProperty("video", name);
            segment.addProperty("cover", "cover1.png");
            segment.addProperty("duration", duration > 0 ? duration : 5000);
            segment.addProperty("created", System.currentTimeMillis());
            story.getAsJsonArray("segments").add(segment);
        } else {
            String text = s(upload, "status_text") == null ? "" : s(upload, "status_text");
            JsonArray tids = new JsonArray();
            Matcher m = TOPIC_TAG.matcher(text);
            while (m.find()) {
                Integer tid = null;
                for (JsonObject t : s.topics.values()) {
                    if (m.group(1).equals(s(t, "name"))) {
                        tid = t.get("tid").getAsInt();
                    }
                }
                if (tid == null) {
                    tid = s.topics.size() + 1;
                    JsonObject t = new JsonObject();
                    t.addProperty("tid", tid);
                    t.addProperty("name", m.group(1));
                    t.addProperty("summary", "");
                    t.add("stickers", new JsonArray());
                    s.topics.put(tid, t);
                }
                if (!tids.contains(new JsonPrimitive(tid))) {
                    tids.add(new JsonPrimitive(tid));
                }
            }
            JsonObject video = new JsonObject();
            video.addProperty("video", name);
            video.addProperty("cover", "cover1.png");
            video.addProperty("duration", Math.max(1, duration / 1000));
            video.add("topics", tids);
            JsonArray videos = new JsonArray();
            videos.add(video);
            JsonObject st = new JsonObject();
            st.addProperty("mid", id);
            st.addProperty("uid", s(upload, "uid"));
            st.addProperty("title", text.trim());
            st.addProperty("created", System.currentTimeMillis());
            st.add("videos", videos);
            s.statuses.add(0, st);
        }
        upload.addProperty("mid", id);
        s.uploadData.remove(token);
        return id;
    }
}
