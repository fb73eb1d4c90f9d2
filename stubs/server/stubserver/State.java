/*
 * Holds the server's in-memory data, loaded once in the constructor from a JSON seed file, and
 * renders it as the JSON objects the handlers return. Seeded records get a "created" time equal to
 * the start time minus their "ago" minutes. Statuses, comments, stories, story comments, notices
 * and pushes are sorted newest first. Relation lists keep [from, to, time] entries in the order
 * they were added, so ends reverses them to put the latest first. The rendering methods nest:
 * status uses user and video, video uses topic, and topic uses effect and topicStatuses. feed adds
 * the first three entries of commentsOf and up to ten likers, and story keeps only segments less
 * than a day old. Media paths become URLs on base, and new ids come from a single counter whose
 * first value is 100001.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The server's data, seeded from stubs/server-data.json and changed by the calls, and the JSON
 * the app's models read. Entities stay JSON objects; relations are lists of [from, to] pairs,
 * oldest first. Callers hold the lock (this) while they use it.
 */
final class State {

    static final int SESSION_EXPIRED = 1001;
    static final int BAD_PARAM = 1002;
    static final int FORBIDDEN = 1003;
    static final int NOT_FOUND = 1004;
    static final int DUPLICATE = 1005;

    static final long DAY = 24 * 3600 * 1000L;

    final long start = System.currentTimeMillis();
    final JsonObject seed;
    /** "http://host:port/" of the current request; media URLs are made on it. */
    String base = "http://localhost/";
    private long nextId = 100000;

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final List<String[]> follows = new ArrayList<>();
    final List<String[]> blocks = new ArrayList<>();
    final List<String[]> likes = new ArrayList<>();
    final Map<String, String> privacy = new HashMap<>();
    final Map<Integer, JsonObject> topics = new LinkedHashMap<>();
    /** Newest first. */
    final List<JsonObject> statuses = new ArrayList<>();
    final List<JsonObject> comments = new ArrayList<>();
    final List<JsonObject> stories = new ArrayList<>();
    final List<JsonObject> storyComments = new ArrayList<>();
    final List<String[]> storyReads = new ArrayList<>();
    final List<String[]> pushReads = new ArrayList<>();
    final List<JsonObject> notices = new ArrayList<>();
    final List<JsonObject> pushes = new ArrayList<>();
    final Map<Long, JsonObject> effects = new LinkedHashMap<>();
    final List<JsonObject> music = new ArrayList<>();
    /** As seeded; nothing changes them. */
    final List<JsonObject> ads;
    final List<JsonObject> bubbles;
    final List<JsonObject> filters;
    final List<JsonObject> musicTags;
    final List<String> reports = new ArrayList<>();
    final Map<String, JsonObject> pushClients = new HashMap<>();
    final Map<String, JsonObject> uploads = new HashMap<>();
    final Map<String, byte[]> uploadData = new HashMap<>();

    State(File dataFile) throws IOException {
        seed = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = dated(e);
            users.put(s(u, "id"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("sessions")) {
            sessions.put(s(e.getAsJsonObject(), "session_id"), s(e.getAsJsonObject(), "uid"));
        }
        pairs("follows", follows);
        pairs("blocks", blocks);
        pairs("likes", likes);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("privacy").entrySet()) {
            privacy.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            topics.put(e.getAsJsonObject().get("tid").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("effects")) {
            effects.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("music")) {
            music.add(e.getAsJsonObject());
        }
        ads = list("ads");
        bubbles = list("bubbles");
        filters = list("filters");
        musicTags = list("music_tags");
        load("statuses", statuses);
        load("comments", comments);
        load("stories", stories);
        for (JsonObject story : stories) {
            for (JsonElement seg : story.getAsJsonArray("segments")) {
                dated(seg);
            }
        }
        load("story_comments", storyComments);
        load("notices", notices);
        load("push", pushes);
    }

    private JsonObject dated(JsonElement e) {
        JsonObject o = e.getAsJsonObject();
        o.addProperty("created", start - (o.has("ago") ? o.get("ago").getAsLong() : 0) * 60000L);
        return o;
    }

    private void load(String key, List<JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            into.add(dated(e));
        }
        into.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
    }

    private void pairs(String key, List<String[]> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonArray a = e.getAsJsonArray();
            into.add(new String[]{a.get(0).getAsString(), a.get(1).getAsString(), String.valueOf(start)});
        }
    }

    private List<JsonObject> list(String seedKey) {
        return list(seed.getAsJsonArray(seedKey));
    }

    List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    List<JsonObject> segments() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject story : stories) {
            out.addAll(list(story.getAsJsonArray("segments")));
        }
        return out;
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    // ---- relations

    static boolean has(List<String[]> pairs, String a, String b) {
        for (String[] p : pairs) {
            if (p[0].equals(a) && p[1].equals(b)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the pair with the time it was made; false when it was there already. */
    static boolean add(List<String[]> pairs, String a, String b) {
        if (has(pairs, a, b)) {
            return false;
        }
        pairs.add(new String[]{a, b, String.valueOf(System.currentTimeMillis())});
        return true;
    }

    static boolean remove(List<String[]> pairs, String a, String b) {
        return pairs.removeIf(p -> p[0].equals(a) && p[1].equals(b));
    }

    /** The other ends of the pairs starting (from) or ending (!from) at id, newest first. */
    static List<String> ends(List<String[]> pairs, String id, boolean from) {
        List<String> out = new ArrayList<>();
        for (String[] p : pairs) {
            if (p[from ? 0 : 1].equals(id)) {
                out.add(p[from ? 1 : 0]);
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** False when either user blocks the other. */
    boolean visible(String uid, String viewer) {
        return viewer == null || !(has(blocks, viewer, uid) || has(blocks, uid, viewer));
    }

    JsonObject status(String mid) {
        return find(statuses, "mid", mid);
    }

    /** The comments on the status mid, newest first. */
    List<JsonObject> commentsOf(String mid) {
        return filter(comments, c -> mid.equals(s(c, "mid")));
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (value != null && value.equals(s(o, key))) {
                return o;
            }
        }
        return null;
    }

    static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : list) {
            if (keep.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    void notice(String to, String from, int type, String content, String mid, String cid) {
        if (to.equals(from)) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", Long.parseLong(newId()));
        n.addProperty("to", to);
        n.addProperty("from", from);
        n.addProperty("type", type);
        n.addProperty("content", content);
        n.addProperty("mid", mid);
        n.addProperty("cid", cid);
        n.addProperty("created", System.currentTimeMillis());
        n.addProperty("read", false);
        notices.add(0, n);
    }

    // ---- JSON the app reads

    String media(String file) {
        return file == null ? null : file.startsWith("http") ? file : base + "media/" + file;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String time(JsonObject o) {
        return String.valueOf(o.get("created").getAsLong());
    }

    static <T> JsonArray array(List<T> items, Function<T, JsonElement> render) {
        JsonArray a = new JsonArray();
        for (T t : items) {
            a.add(render.apply(t));
        }
        return a;
    }

    JsonObject user(String uid, String viewer) {
        JsonObject u = users.get(uid);
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "screen_name", "description", "verified_type"}) {
            o.addProperty(key, s(u, key));
        }
        o.addProperty("profile_image_url", media(s(u, "avatar")));
        o.addProperty("created_at", time(u));
        o.addProperty("friends_count", ends(follows, uid, true).size());
        o.addProperty("followers_count", ends(follows, uid, false).size());
        o.addProperty("following", viewer != null && has(follows, viewer, uid));
        o.addProperty("follow_me", viewer != null && has(follows, uid, viewer));
        o.addProperty("blocking", viewer != null && has(blocks, viewer, uid) ? "1" : "0");
        return o;
    }

    JsonArray users(List<String> ids, String viewer) {
        return array(ids, id -> user(id, viewer));
    }

    JsonObject topic(JsonObject t) {
        int tid = t.get("tid").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("tid", tid);
        o.addProperty("name", s(t, "name"));
        o.addProperty("summary", s(t, "summary"));
        o.addProperty("total", topicStatuses(tid, null).size());
        o.addProperty("url", base + "topic/page?tid=" + tid);
        JsonArray stickers = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("stickers")) {
            stickers.add(effect(effects.get(id.getAsLong())));
        }
        o.add("stickers", stickers);
        return o;
    }

    List<JsonObject> topicStatuses(int tid, String viewer) {
        return filter(statuses, st -> visible(s(st, "uid"), viewer) && st.has("videos")
                && st.getAsJsonArray("videos").get(0).getAsJsonObject().getAsJsonArray("topics")
                .contains(new JsonPrimitive(tid)));
    }

    JsonObject effect(JsonObject e) {
        JsonObject o = new JsonObject();
        long id = e.get("id").getAsLong();
        o.addProperty("id", id);
        for (String key : new String[]{"name", "type", "topic", "tag", "zip_md5"}) {
            o.addProperty(key, s(e, key));
        }
        o.addProperty("category", e.get("category").getAsInt());
        o.addProperty("icon_url", media(s(e, "icon")));
        o.addProperty("zip_url", media("effects/" + id + ".zip"));
        return o;
    }

    JsonObject status(JsonObject st, String viewer) {
        String mid = s(st, "mid");
        JsonObject o = new JsonObject();
        o.addProperty("mid", mid);
        o.addProperty("created_at", time(st));
        o.addProperty("source", "camera");
        o.addProperty("title", s(st, "title"));
        o.add("user", user(s(st, "uid"), viewer));
        o.addProperty("is_like", viewer != null && has(likes, viewer, mid) ? "1" : "0");
        o.addProperty("like_count", String.valueOf(ends(likes, mid, false).size()));
        o.addProperty("comment_count", String.valueOf(commentsOf(mid).size()));
        o.addProperty("share_url", base + "s/" + mid);
        o.addProperty("share_desc", s(st, "title"));
        o.addProperty("feed_type", "0");
        if (st.has("pics")) {
            JsonArray pics = new JsonArray();
            int i = 0;
            for (JsonElement e : st.getAsJsonArray("pics")) {
                JsonObject p = e.getAsJsonObject();
                String url = media(s(p, "pic"));
                JsonObject pic = new JsonObject();
                pic.addProperty("pid", mid + "_" + i++);
                for (String key : new String[]{"small_pic", "thumbnail_pic", "bmiddle_pic", "original_pic"}) {
                    pic.addProperty(key, url);
                }
                JsonObject geometry = new JsonObject();
                geometry.addProperty("width", s(p, "width"));
                geometry.addProperty("height", s(p, "height"));
                geometry.addProperty("croped", "0");
                pic.add("original_img_geometry", geometry);
                pics.add(pic);
            }
            o.add("pics", pics);
        }
        if (st.has("videos")) {
            o.add("videos", array(Collections.singletonList(st.getAsJsonArray("videos").get(0).getAsJsonObject()),
                    v -> video(v, mid)));
        }
        if (st.has("editor")) {
            o.add("editor_ext", st.get("editor"));
        }
        return o;
    }

    JsonObject video(JsonObject v, String mid) {
        JsonObject o = new JsonObject();
        String url = media(s(v, "video")) + "?mid=" + mid;
        o.addProperty("ttl", 3600);
        o.addProperty("video_hd", url);
        o.addProperty("video_ld", url);
        o.addProperty("video_width", 180);
        o.addProperty("video_height", 320);
        o.addProperty("video_duration", v.has("duration") ? v.get("duration").getAsInt() : 2);
        o.addProperty("image_url", media(s(v, "cover")));
        o.addProperty("image_width", 180);
        o.addProperty("image_height", 320);
        o.addProperty("object_id", "obj_" + mid);
        o.addProperty("webp", media(s(v, "webp")));
        JsonArray topicList = new JsonArray();
        for (JsonElement tid : v.getAsJsonArray("topics")) {
            topicList.add(topic(topics.get(tid.getAsInt())));
        }
        o.add("topics", topicList);
        return o;
    }

    JsonObject feed(JsonObject st, String viewer) {
        String mid = s(st, "mid");
        JsonObject o = new JsonObject();
        o.add("status", status(st, viewer));
        List<JsonObject> latest = commentsOf(mid);
        o.add("comments", array(latest.subList(0, Math.min(3, latest.size())), c -> comment(c, viewer)));
        List<String> likers = ends(likes, mid, false);
        o.add("like_users", users(likers.subList(0, Math.min(10, likers.size())), viewer));
        return o;
    }

    JsonObject comment(JsonObject c, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("cid", s(c, "cid"));
        o.addProperty("mid", s(c, "mid"));
        o.add("user", user(s(c, "uid"), viewer));
        o.addProperty("text", s(c, "text"));
        o.addProperty("created_at", time(c));
        o.addProperty("reply_comment_id", s(c, "reply"));
        JsonObject st = c.has("mid") ? status(s(c, "mid")) : null;
        o.addProperty("canDelete", viewer != null
                && (viewer.equals(s(c, "uid")) || st != null && viewer.equals(s(st, "uid"))));
        o.addProperty("source", "camera");
        return o;
    }

    /** A notice or a push message as the app's Message. */
    JsonObject message(JsonObject m, String viewer, boolean unread) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.get("id").getAsLong());
        o.addProperty("type", m.get("type").getAsInt());
        o.addProperty("content", s(m, "content"));
        o.addProperty("image", media(s(m, "image")));
        o.addProperty("is_read", unread ? "1" : "0");
        o.addProperty("create_time", time(m));
        String from = s(m, "from");
        if (from != null && users.containsKey(from)) {
            o.add("user", user(from, viewer));
        }
        JsonObject st = status(s(m, "mid"));
        if (st != null) {
            o.add("status", status(st, viewer));
        }
        JsonObject c = find(comments, "cid", s(m, "cid"));
        if (c != null) {
            o.add("comment", comment(c, viewer));
        }
        String schema = s(m, "schema");
        if (schema == null) {
            schema = st != null ? "weibocamera://feed?feedid=" + s(st, "mid")
                    : from != null ? "weibocamera://profile?uid=" + from : null;
        }
        o.addProperty("schema", schema);
        return o;
    }

    /** The story's segments of the last 24 hours, oldest first. */
    List<JsonObject> liveSegments(JsonObject story) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : story.getAsJsonArray("segments")) {
            if (e.getAsJsonObject().get("created").getAsLong() > System.currentTimeMillis() - DAY) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort((a, b) -> Long.compare(a.get("created").getAsLong(), b.get("created").getAsLong()));
        return out;
    }

    JsonObject story(JsonObject story, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("story_id", s(story, "story_id"));
        o.add("owner", user(s(story, "uid"), viewer));
        o.add("segments", array(liveSegments(story), seg -> {
            JsonObject so = new JsonObject();
            String id = s(seg, "segment_id");
            so.addProperty("segment_id", id);
            so.addProperty("created_at", seg.get("created").getAsLong());
            so.addProperty("comment_count", filter(storyComments, c -> id.equals(s(c, "segment_id"))).size());
            JsonObject resource = new JsonObject();
            if (seg.has("video")) {
                JsonObject video = urls(media(s(seg, "video")) + "?segment=" + id);
                video.addProperty("duration", seg.get("duration").getAsInt());
                resource.add("video_url", video);
                resource.add("cover_url", urls(media(s(seg, "cover"))));
            } else {
                resource.add("image_url", urls(media(s(seg, "image"))));
            }
            so.add("resource", resource);
            return so;
        }));
        return o;
    }

    private static JsonObject urls(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("hd_url", url);
        o.addProperty("md_url", url);
        o.addProperty("ld_url", url);
        return o;
    }

    /** A StoryItemModel; read_state.state is null when there is no story. */
    JsonObject storyItem(JsonObject story, String viewer) {
        JsonObject o = new JsonObject();
        JsonObject state = new JsonObject();
        if (story != null) {
            o.add("story", story(story, viewer));
            boolean read = viewer != null && (viewer.equals(s(story, "uid"))
                    || has(storyReads, viewer, s(story, "story_id")));
            state.addProperty("state", read ? "1" : "0");
        }
        o.add("read_state", state);
        return o;
    }
}
