package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's backend, stood in for on this machine: the JDK's HttpServer answering every call the
 * app makes from the state in State (seeded from stubs/server-data.json), and serving the media
 * files of stubs/media plus the effect zips and uploads it makes. The test host is the same
 * server under the path prefix "test/".
 * <p>
 * Run alone: {@code java stubserver.StubServer [port]} from the project root (default: the port
 * setting net_server_port); tests call {@link #start(int)}.
 */
public final class StubServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static final Pattern SESSION_COOKIE = Pattern.compile("(?:^|;\\s*)session_id=([^;]+)");

    private static HttpServer server;
    private static State state;

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : settingPort();
        start(port);
        System.out.println("Stub server listening on http://localhost:" + port + "/");
    }

    /**
     * Starts the server on port unless this JVM already runs it (also when another class loader,
     * such as a second Robolectric sandbox, started it: a system property records it).
     */
    public static synchronized void start(int port) throws IOException {
        String running = "stubserver.running." + port;
        if (server != null || System.getProperty(running) != null) {
            return;
        }
        File stubs = stubsDir();
        Media.mediaDir = new File(stubs, "media");
        Media.generatedDir = Files.createTempDirectory("stubserver").toFile();
        state = new State(new File(stubs, "server-data.json"));
        Media.makeEffectZips(state);
        Media.makeFilterZips(state);
        Map<String, Api.Handler> routes = Api.routes(state);
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange, routes);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        server = http;
        System.setProperty(running, "true");
    }

    /** The project's stubs folder: -Dstubserver.dir, else found from the working directory up. */
    private static File stubsDir() {
        String dir = System.getProperty("stubserver.dir");
        if (dir != null) {
            return new File(dir);
        }
        for (File f = new File("").getAbsoluteFile(); f != null; f = f.getParentFile()) {
            if (new File(f, "stubs/server-data.json").isFile()) {
                return new File(f, "stubs");
            }
        }
        throw new IllegalStateException("stubs/server-data.json not found");
    }

    /** The port the app's setting names (res/values/strings_net.xml). */
    private static int settingPort() throws IOException {
        File xml = new File(stubsDir().getParentFile(), "src/main/res/values/strings_net.xml");
        Matcher m = Pattern.compile("name=\"net_server_port\"[^>]*>(\\d+)<")
                .matcher(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
        if (!m.find()) {
            throw new IllegalStateException("no net_server_port in " + xml);
        }
        return Integer.parseInt(m.group(1));
    }

    private static void handle(HttpExchange exchange, Map<String, Api.Handler> routes) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/(test/)?", "");
        if (path.startsWith("media/")) {
            String name = URLDecoder.decode(path.substring("media/".length()), "UTF-8");
            File file = new File(Media.generatedDir, name);
            sendFile(exchange, file.isFile() ? file : new File(Media.mediaDir, name));
            return;
        }
        Api.Handler handler = routes.get(path);
        if (handler == null && path.startsWith("s/")) {
            handler = routes.get("s/");
        }
        Req req = new Req(exchange, path);
        JsonElement answer;
        synchronized (state) {
            state.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            req.viewer = state.sessions.get(req.session());
            try {
                answer = handler == null ? Api.error(State.NOT_FOUND, "no such call: " + path) : handler.handle(req);
            } catch (Api.Failure f) {
                answer = Api.error(f.code, f.getMessage());
            }
        }
        if (answer.isJsonPrimitive()) {
            send(exchange, 200, "text/html; charset=utf-8", answer.getAsString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        String path = file.getCanonicalPath();
        if (!file.isFile() || !path.startsWith(Media.mediaDir.getCanonicalPath() + File.separator)
                && !path.startsWith(Media.generatedDir.getCanonicalPath() + File.separator)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.find()) {
            from = Long.parseLong(m.group(1));
            if (from >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        byte[] data = new byte[(int) (length - from)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            in.readFully(data);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(exchange, from > 0 ? 206 : 200, contentType(file.getName()), data);
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "webp": return "image/webp";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** One call: its parameters (query and form body), raw body and the signed-in user. */
    static final class Req {
        final String path;
        final Map<String, String> params = new HashMap<>();
        final byte[] body;
        private final HttpExchange exchange;
        String viewer;

        Req(HttpExchange exchange, String path) throws IOException {
            this.exchange = exchange;
            this.path = path;
            parse(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            body = out.toByteArray();
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) throws UnsupportedEncodingException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The session id: the X-Session-Id header, else the session_id cookie (HttpUtils sends cookies). */
        String session() {
            String cookie = header("Cookie");
            Matcher m = SESSION_COOKIE.matcher(cookie == null ? "" : cookie);
            return header("X-Session-Id") != null || !m.find() ? header("X-Session-Id") : m.group(1);
        }

        String str(String key) {
            return params.get(key);
        }

        String need(String key) throws Api.Failure {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                throw new Api.Failure(State.BAD_PARAM, "missing " + key);
            }
            return value;
        }

        long num(String key, long def) throws Api.Failure {
            String value = params.get(key);
            try {
                return value == null || value.isEmpty() ? def : Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new Api.Failure(State.BAD_PARAM, "bad " + key);
            }
        }

        /** The signed-in user; a call that needs one fails with SESSION_EXPIRED without. */
        String user() throws Api.Failure {
            if (viewer == null) {
                throw new Api.Failure(State.SESSION_EXPIRED, "login required");
            }
            return viewer;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            params.forEach(o::addProperty);
            return o;
        }
    }
}
