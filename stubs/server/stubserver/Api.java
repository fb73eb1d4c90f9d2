package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

import static stubserver.State.DUPLICATE;
import static stubserver.State.FORBIDDEN;
import static stubserver.State.NOT_FOUND;
import static stubserver.State.BAD_PARAM;
import static stubserver.State.filter;
import static stubserver.State.s;

/**
 * The calls the app makes, by path (GET query or POST form parameters), each computing its answer
 * from the State. Answers use the app's envelopes: {code, message, data} (DataResponse),
 * {code, message, result} (ResultResponse) and {code, message} (ApiResponse).
 */
final class Api {

    interface Handler {
        JsonElement handle(StubServer.Req q) throws Failure;
    }

    static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Api() {
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject done() {
        return error(0, "ok");
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = done();
        o.add("data", data);
        return o;
    }

    static JsonObject result(JsonElement result) {
        JsonObject o = done();
        o.add("result", result);
        return o;
    }

    /**
     * One page of items under key, with next_cursor: the cursor is the offset of the next page,
     * 0 when there is none; a cursor of 0 or less asks for the first page.
     */
    static <T> JsonObject page(StubServer.Req q, List<T> items, String key, Function<T, JsonElement> render)
            throws Failure {
        long cursor = q.num("cursor", 0);
        int from = (int) Math.max(0, Math.min(cursor, items.size()));
        int to = (int) Math.min(items.size(), from + Math.max(1, q.num("count", 20)));
        JsonObject o = new JsonObject();
        o.add(key, State.array(items.subList(from, to), render));
        o.addProperty("next_cursor", to < items.size() ? to : 0);
        return o;
    }

    static JsonObject need(JsonObject o, String what) throws Failure {
        if (o == null) {
            throw new Failure(NOT_FOUND, what + " not found");
        }
        return o;
    }

    /** The status the call's mid names. */
    static JsonObject status(State s, StubServer.Req q) throws Failure {
        return need(s.status(q.need("mid")), "status");
    }

    /** The id of the user the call's ouid names. */
    static String userId(State s, StubServer.Req q) throws Failure {
        return s(need(s.users.get(q.need("ouid")), "user"), "id");
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Handler> routes(State s) {
        Map<String, Handler> r = new HashMap<>();

        // ---- account
        r.put("user/login", q -> {
            JsonObject u = need(s.users.get(q.need("uid")), "user");
            if (!q.need("access_token").equals(s(u, "token"))) {
                throw new Failure(FORBIDDEN, "invalid access token");
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            s.sessions.put(session, s(u, "id"));
            JsonObject info = new JsonObject();
            info.add("user", s.user(s(u, "id"), s(u, "id")));
            info.addProperty("session_id", session);
            return ok(info);
        });
        r.put("user/logout", q -> {
            s.sessions.remove(q.str("session_id") != null ? q.str("session_id") : q.header("X-Session-Id"));
            return done();
        });
        r.put("stat/log", q -> done());

        // ---- notices and messages
        r.put("notice/news", q -> {
            String me = q.user();
            List<JsonObject> unread = filter(s.notices, n -> me.equals(s(n, "to")) && !n.get("read").getAsBoolean());
            JsonObject o = new JsonObject();
            o.addProperty("new_msg_num", filter(s.pushes, m -> forMe(m, me) && !State.has(s.pushReads, me, s(m, "id"))).size());
            o.addProperty("interaction_num", filter(unread, n -> n.get("type").getAsInt() != 3).size());
            o.addProperty("new_fans_num", filter(unread, n -> n.get("type").getAsInt() == 3).size());
            return ok(o);
        });
        r.put("notice/list", q -> {
            String me = q.user();
            List<JsonObject> mine = filter(s.notices, n -> me.equals(s(n, "to")));
            JsonObject o = page(q, mine, "notices", n -> s.message(n, me, !n.get("read").getAsBoolean()));
            for (JsonElement e : o.getAsJsonArray("notices")) {
                need(State.find(mine, "id", s(e.getAsJsonObject(), "id")), "notice").addProperty("read", true);
            }
            return ok(o);
        });
        r.put("notice/destroy", q -> {
            String me = q.user();
            String id = q.need("msgid");
            if (!s.notices.removeIf(n -> me.equals(s(n, "to")) && id.equals(s(n, "id")))) {
                throw new Failure(NOT_FOUND, "notice not found");
            }
            return done();
        });
        r.put("push/list", q -> {
            String me = q.user();
            List<JsonObject> mine = filter(s.pushes, m -> forMe(m, me));
            JsonObject o = page(q, mine, "push", m -> s.message(m, me, !State.has(s.pushReads, me, s(m, "id"))));
            for (JsonElement e : o.getAsJsonArray("push")) {
                State.add(s.pushReads, me, s(e.getAsJsonObject(), "id"));
            }
            return ok(o);
        });

        // ---- ads
        r.put("ads/list", q -> {
            long type = q.num("type", 1);
            return ok(State.array(filter(s.ads, a -> a.get("position").getAsLong() == type && live(s, a)),
                    a -> placement(s, a, "id", "name", "type", "targetType", "targetData")));
        });
        r.put("stickers/bubble", q -> ok(State.array(filter(s.bubbles, b -> live(s, b)),
                b -> placement(s, b, "sid", "id", "type"))));

        // ---- topics
        r.put("topic/list", q -> ok(page(q, new ArrayList<>(s.topics.values()), "topics", s::topic)));
        Handler topicVideos = q -> {
            JsonObject t = need(s.topics.get((int) q.num("tid", 0)), "topic");
            JsonObject o = page(q, s.topicStatuses(t.get("tid").getAsInt(), q.viewer), "statuses",
                    st -> s.feed(st, q.viewer));
            o.addProperty("next_cursor", o.get("next_cursor").getAsString());
            if (q.path.equals("topic/detail")) {
                o.add("topic", s.topic(t));
            }
            return ok(o);
        };
        r.put("topic/detail", topicVideos);
        r.put("topic/videos", topicVideos);

        // ---- statuses
        r.put("status/timeline/friend", q -> {
            String me = q.user();
            return ok(page(q, filter(s.statuses, st -> me.equals(s(st, "uid"))
                    || State.has(s.follows, me, s(st, "uid"))), "statuses", st -> s.feed(st, me)));
        });
        r.put("status/timeline/recommend", q -> {
            if (q.num("reset", 0) == 1) {
                q.params.remove("cursor");
            }
            JsonObject o = page(q, filter(s.statuses, st -> st.has("videos") && s.visible(s(st, "uid"), q.viewer)),
                    "statuses", st -> s.feed(st, q.viewer));
            for (JsonElement e : o.getAsJsonArray("statuses")) {
                e.getAsJsonObject().getAsJsonObject("status").addProperty("feed_type", "2");
            }
            return ok(o);
        });
        r.put("status/show", q -> ok(s.feed(status(s, q), q.viewer)));
        r.put("video/get", q -> {
            JsonObject st = status(s, q);
            if (!st.has("videos")) {
                throw new Failure(NOT_FOUND, "video not found");
            }
            return result(s.video(st.getAsJsonArray("videos").get(0).getAsJsonObject(), s(st, "mid")));
        });
        r.put("status/destroy", q -> {
            String me = q.user();
            JsonObject st = status(s, q);
            if (!me.equals(s(st, "uid"))) {
                throw new Failure(FORBIDDEN, "not your status");
            }
            String mid = s(st, "mid");
            s.statuses.remove(st);
            s.comments.removeIf(c -> mid.equals(s(c, "mid")));
            s.likes.removeIf(p -> p[1].equals(mid));
            s.notices.removeIf(n -> mid.equals(s(n, "mid")));
            return done();
        });
        r.put("status/accuse", q -> report(s, "status:" + s(status(s, q), "mid"), q.user()));
        r.put("status/repost", q -> {
            String me = q.user();
            JsonObject original = status(s, q);
            JsonObject st = original.deepCopy();
            st.addProperty("mid", s.newId());
            st.addProperty("uid", me);
            st.addProperty("title", q.str("status") != null ? q.str("status") : s(original, "title"));
            st.addProperty("created", System.currentTimeMillis());
            s.statuses.add(0, st);
            return done();
        });

        // ---- comments and likes
        r.put("comment/list", q -> {
            String mid = s(status(s, q), "mid");
            return ok(page(q, s.commentsOf(mid), "comments", c -> s.comment(c, q.viewer)));
        });
        r.put("comment/hotlist", q -> {
            String mid = s(status(s, q), "mid");
            Map<String, Integer> replies = replies(s);
            List<JsonObject> hot = filter(s.commentsOf(mid), c -> replies.getOrDefault(s(c, "cid"), 0) > 0);
            hot.sort((a, b) -> replies.get(s(b, "cid")) - replies.get(s(a, "cid")));
            return ok(page(q, hot, "comments", c -> s.comment(c, q.viewer)));
        });
        r.put("comment/create", q -> {
            String me = q.user();
            JsonObject st = status(s, q);
            String owner = s(st, "uid");
            if (!s.visible(owner, me) || "1".equals(s.privacy.get(owner)) && !me.equals(owner)
                    && !State.has(s.follows, owner, me)) {
                throw new Failure(FORBIDDEN, "comments not allowed");
            }
            JsonObject c = new JsonObject();
            c.addProperty("cid", s.newId());
            c.addProperty("mid", s(st, "mid"));
            c.addProperty("uid", me);
            c.addProperty("text", q.need("comment"));
            c.addProperty("created", System.currentTimeMillis());
            JsonObject replied = State.find(s.comments, "cid", q.str("cid"));
            if (replied != null) {
                c.addProperty("reply", s(replied, "cid"));
                s.notice(s(replied, "uid"), me, 1, s(c, "text"), s(st, "mid"), s(c, "cid"));
            }
            s.comments.add(0, c);
            s.notice(owner, me, 1, s(c, "text"), s(st, "mid"), s(c, "cid"));
            return done();
        });
        r.put("comment/destroy", q -> {
            String me = q.user();
            JsonObject c = need(State.find(s.comments, "cid", q.need("cid")), "comment");
            JsonObject st = s.status(s(c, "mid"));
            if (!me.equals(s(c, "uid")) && (st == null || !me.equals(s(st, "uid")))) {
                throw new Failure(FORBIDDEN, "not your comment");
            }
            s.comments.remove(c);
            return done();
        });
        r.put("like/create", q -> {
            String me = q.user();
            JsonObject st = status(s, q);
            if (State.add(s.likes, me, s(st, "mid"))) {
                s.notice(s(st, "uid"), me, 2, "赞了你的视频", s(st, "mid"), null);
            }
            return done();
        });
        r.put("like/destroy", q -> {
            State.remove(s.likes, q.user(), s(status(s, q), "mid"));
            return done();
        });
        r.put("like/list", q -> {
            String mid = s(status(s, q), "mid");
            JsonObject o = page(q, State.ends(s.likes, mid, false), "likes", id -> s.user(id, q.viewer));
            o.add("users", o.get("likes"));
            return ok(o);
        });

        // ---- people
        r.put("user/show", q -> {
            String uid = q.str("ouid");
            if (uid == null || uid.isEmpty()) {
                String name = q.need("nickname");
                for (JsonObject u : s.users.values()) {
                    if (name.equals(s(u, "name")) || name.equals(s(u, "screen_name"))) {
                        uid = s(u, "id");
                    }
                }
            }
            String id = s(need(s.users.get(uid), "user"), "id");
            boolean pictures = q.num("feature", 248) == 7;
            JsonObject o = page(q, filter(s.statuses, st -> id.equals(s(st, "uid"))
                    && st.has(pictures ? "pics" : "videos")), "statuses", st -> s.feed(st, q.viewer));
            o.add("user", s.user(id, q.viewer));
            return ok(o);
        });
        r.put("search/user", q -> {
            String key = q.need("keyword").toLowerCase();
            return ok(page(q, filter(new ArrayList<>(s.users.keySet()), id -> s.visible(id, q.viewer)
                    && (s(s.users.get(id), "name") + " " + s(s.users.get(id), "screen_name")).toLowerCase().contains(key)),
                    "users", id -> s.user(id, q.viewer)));
        });
        r.put("friendships/create", q -> {
            String me = q.user();
            String ouid = userId(s, q);
            if (ouid.equals(me)) {
                throw new Failure(BAD_PARAM, "cannot follow yourself");
            }
            if (!s.visible(ouid, me)) {
                throw new Failure(FORBIDDEN, "blocked");
            }
            if (State.add(s.follows, me, ouid)) {
                s.notice(ouid, me, 3, "关注了你", null, null);
            }
            return done();
        });
        r.put("friendships/destroy", q -> {
            State.remove(s.follows, q.user(), q.need("ouid"));
            return done();
        });
        r.put("friendships/followers", q -> {
            String uid = q.str("ouid") != null ? q.str("ouid") : q.user();
            if (uid.equals(q.viewer)) {
                for (JsonObject n : filter(s.notices, n -> uid.equals(s(n, "to")) && n.get("type").getAsInt() == 3)) {
                    n.addProperty("read", true);
                }
            }
            return ok(page(q, State.ends(s.follows, uid, false), "users", id -> s.user(id, q.viewer)));
        });
        r.put("friendships/friends", q -> {
            String uid = q.str("ouid") != null ? q.str("ouid") : q.user();
            return ok(page(q, State.ends(s.follows, uid, true), "users", id -> s.user(id, q.viewer)));
        });
        r.put("block/create", q -> {
            String me = q.user();
            String ouid = userId(s, q);
            if (ouid.equals(me)) {
                throw new Failure(BAD_PARAM, "cannot block yourself");
            }
            State.add(s.blocks, me, ouid);
            State.remove(s.follows, me, ouid);
            State.remove(s.follows, ouid, me);
            return done();
        });
        r.put("block/destroy", q -> {
            State.remove(s.blocks, q.user(), q.need("ouid"));
            return done();
        });
        r.put("block/list", q -> {
            String me = q.user();
            List<String[]> mine = filter(s.blocks, p -> p[0].equals(me));
            java.util.Collections.reverse(mine);
            JsonObject o = page(q, mine, "users", p -> {
                JsonObject black = new JsonObject();
                black.add("user", s.user(p[1], me));
                black.addProperty("created_at", p[2]);
                black.addProperty("isBlocked", true);
                return black;
            });
            o.addProperty("total_number", mine.size());
            return ok(o);
        });

        // ---- settings
        r.put("setting/privacy/get", q -> {
            JsonObject o = new JsonObject();
            o.addProperty("is_allow_comment", s.privacy.getOrDefault(q.user(), "0"));
            return ok(o);
        });
        r.put("setting/privacy/set", q -> {
            String me = q.user();
            String value = q.need("is_allow_comment");
            if (!value.equals("0") && !value.equals("1")) {
                throw new Failure(BAD_PARAM, "is_allow_comment is 0 or 1");
            }
            s.privacy.put(me, value);
            return done();
        });
        r.put("setting/feedback", q -> {
            q.need("content");
            return done();
        });

        // ---- stories
        r.put("story/list", q -> {
            String me = q.viewer;
            List<JsonObject> live = filter(s.stories, st -> !s.liveSegments(st).isEmpty() && s.visible(s(st, "uid"), me));
            JsonObject o = new JsonObject();
            o.add("self", s.storyItem(me == null ? null : State.find(live, "uid", me), me));
            o.add("follow", State.array(filter(live, st -> me != null && State.has(s.follows, me, s(st, "uid"))),
                    st -> s.storyItem(st, me)));
            o.add("hot", State.array(filter(live, st -> me == null || !me.equals(s(st, "uid"))
                    && !State.has(s.follows, me, s(st, "uid"))), st -> s.storyItem(st, me)));
            return ok(o);
        });
        r.put("story/detail", q -> {
            JsonObject story = State.find(s.stories, "story_id", q.need("story_id"));
            if (story == null || s.liveSegments(story).isEmpty()) {
                throw new Failure(NOT_FOUND, "story not found");
            }
            if (q.viewer != null) {
                State.add(s.storyReads, q.viewer, s(story, "story_id"));
            }
            return result(s.story(story, q.viewer));
        });
        r.put("story/comment", q -> {
            String id = q.need("segment_id");
            return result(page(q, filter(s.storyComments, c -> id.equals(s(c, "segment_id"))), "comments",
                    c -> s.comment(c, q.viewer)));
        });
        r.put("story/report", q -> report(s, "story:" + q.need(q.str("segment_id") != null ? "segment_id" : "story_id"), q.user()));

        // ---- push tags (signed)
        r.put("pushtag/update_client_id", q -> {
            signed(s, q);
            JsonObject client = s.pushClients.remove(q.str("oldClientId"));
            s.pushClients.put(q.need("newClientId"), client != null ? client : new JsonObject());
            return done();
        });
        r.put("pushtag/update_all_tags", q -> {
            JsonObject client = pushClient(s, q);
            for (JsonElement e : new JsonParser().parse(q.need("ops")).getAsJsonArray()) {
                JsonObject op = e.getAsJsonObject();
                client.add(s(op, "tag_name"), op.has("int_values") ? op.get("int_values") : op.get("text_values"));
            }
            return done();
        });
        r.put("pushtag/update_tag", q -> {
            JsonObject client = pushClient(s, q);
            String values = q.str("intValues") != null ? q.str("intValues") : q.need("textValues");
            JsonArray a = new JsonArray();
            a.add(new JsonPrimitive(values));
            client.add(q.need("tagName"), a);
            return done();
        });
        // What the push console shows of a client: its aid and its tags.
        r.put("pushtag/show", q -> ok(need(s.pushClients.get(q.need("clientId")), "push client")));

        // ---- pages the links point at
        r.put("s/", q -> {
            JsonObject st = s.status(need(s.status(q.path.substring(2)), "status"), null);
            return new JsonPrimitive(html(s(st, "title"), st.has("videos")
                    ? "<video src=\"" + s(st.getAsJsonArray("videos").get(0).getAsJsonObject(), "video_hd") + "\" controls></video>"
                    : "<img src=\"" + s(st.getAsJsonArray("pics").get(0).getAsJsonObject(), "original_pic") + "\">"));
        });
        r.put("topic/page", q -> {
            JsonObject t = need(s.topics.get((int) q.num("tid", 0)), "topic");
            return new JsonPrimitive(html("#" + s(t, "name") + "#", s(t, "summary")));
        });

        CameraKit.routes(s, r);
        return r;
    }

    private static boolean forMe(JsonObject m, String me) {
        return "*".equals(s(m, "to")) || me.equals(s(m, "to"));
    }

    /** The number of replies to each comment that has any, by its cid. */
    private static Map<String, Integer> replies(State s) {
        Map<String, Integer> count = new HashMap<>();
        for (JsonObject c : s.comments) {
            if (s(c, "reply") != null) {
                count.merge(s(c, "reply"), 1, Integer::sum);
            }
        }
        return count;
    }

    private static JsonObject report(State s, String what, String me) throws Failure {
        String key = what + ":" + me;
        if (s.reports.contains(key)) {
            throw new Failure(DUPLICATE, "already reported");
        }
        s.reports.add(key);
        return done();
    }

    /** An ad or a sticker bubble between its start and end. */
    private static boolean live(State s, JsonObject o) {
        long now = System.currentTimeMillis();
        return at(s, o, "start") <= now && now < at(s, o, "end");
    }

    /** The time of an ad's or bubble's start or end (key), given in minutes from the server's start. */
    private static long at(State s, JsonObject o, String key) {
        return s.start + o.get(key).getAsLong() * 60000;
    }

    private static JsonObject placement(State s, JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            out.add(key, o.get(key));
        }
        out.addProperty("startTime", String.valueOf(at(s, o, "start")));
        out.addProperty("endTime", String.valueOf(at(s, o, "end")));
        out.add("resource", State.array(s.list(o.getAsJsonArray("resource")), res -> {
            JsonObject r = res.deepCopy();
            r.remove("file");
            r.addProperty("url", s.media(s(res, "file")));
            r.addProperty("size", Media.size(s(res, "file")) / 1024);
            return r;
        }));
        return out;
    }

    /** Checks the signature header: md5 of the sorted "name=value&..." text plus the secret. */
    private static void signed(State s, StubServer.Req q) throws Failure {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(q.params).entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(text + s(s.seed, "push_sign_secret")).equals(q.header("signature"))) {
            throw new Failure(FORBIDDEN, "bad signature");
        }
    }

    private static JsonObject pushClient(State s, StubServer.Req q) throws Failure {
        signed(s, q);
        JsonObject client = s.pushClients.computeIfAbsent(q.need("clientId"), id -> new JsonObject());
        client.addProperty("aid", q.str("aid"));
        return client;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
