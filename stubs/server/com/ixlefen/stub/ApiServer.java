// Stand-in for the app's HTTP API server (admin.videochat.example) and the hosts it serves beside it:
// real in-memory state, the {result_code, result_msg, result_data} envelope and the app's error codes.
// Started in-process by the tests and by the start command; the app finds it through the system
// property net.adminUrl.
package com.ixlefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {

    /** A call's reply: its result code, message and data (a JSONObject, a JSONArray or null). */
    public static final class Reply {
        final int code;
        final String msg;
        final Object data;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    public static Reply ok(Object data) {
        return new Reply(0, "", data);
    }

    public static Reply error(int code, String msg) {
        return new Reply(code, msg, null);
    }

    /** One request: its form fields, uploaded files and headers. */
    public static final class Request {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        public String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int num(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        }

        public long lng(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static ApiServer instance;

    public final Store store = new Store();
    public final ContentApi content = new ContentApi();
    public final PointApi points = new PointApi();
    public final RefundApi refunds = new RefundApi();
    public final NoticeApi notices = new NoticeApi();
    public final CallApi calls = new CallApi();
    private final List<String> emoticons = new ArrayList<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final HttpServer http;
    private final Path uploadDir;
    private final String baseUrl;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        uploadDir = Files.createTempDirectory("stub-uploads");
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        UserApi.register(this);
        PeopleApi.register(this);
        content.register(this);
        points.register(this);
        MessageApi.register(this);
        refunds.register(this);
        notices.register(this);
        calls.register(this);
        seed();
        http.start();
    }

    /**
     * Starts the server once per JVM on this machine, at the port of the system property
     * net.adminUrl when it is set (the app reads its host from it), else on a free port that the
     * property is then set to; later calls return the running one.
     */
    public static synchronized ApiServer start() throws IOException {
        if (instance == null) {
            String url = System.getProperty("net.adminUrl");
            instance = new ApiServer(url == null ? 0 : java.net.URI.create(url).getPort());
            System.setProperty("net.adminUrl", instance.baseUrl);
            System.setProperty("notice.url", instance.baseUrl);
        }
        return instance;
    }

    /** Registers a user for a device, as the app's sign-up does (for tests and the start command). */
    public Store.User register(String deviceId, String nickname, int sex) {
        synchronized (store) {
            return UserApi.create(store, deviceId, nickname, sex, 1990);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The announcements, notices and emoticons a fresh server offers. */
    private void seed() throws IOException {
        Color[] colors = {Color.ORANGE, Color.CYAN, Color.MAGENTA, Color.GREEN};
        for (Color c : colors) emoticons.add(saveUpload("e.png", image(c)));
        String[][] news = {{"Welcome", "Meet new people by video chat and moments."},
                {"Point event", "Check in every day to collect points."}};
        for (String[] n : news) {
            NoticeApi.Announcement a = new NoticeApi.Announcement();
            a.id = store.nextId();
            a.title = n[0];
            a.desc = n[1];
            a.imageUrl = saveUpload("a.png", image(Color.BLUE));
            a.date = Store.now();
            notices.announcements.add(a);
        }
        NoticeApi.Notice notice = new NoticeApi.Notice();
        notice.imageUrl = saveUpload("n.png", image(Color.RED)).substring(baseUrl.length());
        notice.text = "Service notice: be kind to each other.";
        notice.linkUrl = baseUrl + "asset/doc/guide.html";
        notice.auto = true;
        notices.notices.add(notice);
    }

    /** A small picture of one colour, as PNG. */
    static byte[] image(Color color) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    List<String> emoticons() {
        return emoticons;
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Keeps an uploaded file and returns its public URL; the "_thumb" name serves the same picture. */
    public String saveUpload(String name, byte[] content) throws IOException {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String file = store.nextId() + ext;
        Files.write(uploadDir.resolve(file), content);
        return baseUrl + "uploads/" + file;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                String name = path.substring("/uploads/".length()).replace("_thumb", "");
                Path file = uploadDir.resolve(name);
                if (name.contains("/") || !Files.exists(file)) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
                }
                return;
            }
            if (path.startsWith("/asset/doc/")) {
                String page = StaticPages.document(path.substring("/asset/doc/".length()));
                if (page == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler handler = path.startsWith("/api/") ? handlers.get(path.substring(5)) : null;
            Reply reply;
            if (handler == null) {
                reply = error(404, "unknown call " + path);
            } else {
                Request request = parse(ex);
                synchronized (store) {
                    reply = handler.handle(request);
                }
            }
            JSONObject body = new JSONObject();
            body.put("result_code", reply.code);
            body.put("result_msg", reply.msg);
            if (reply.data != null) body.put("result_data", reply.data);
            send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Request parse(HttpExchange ex) throws IOException, JSONException {
        Request r = new Request();
        for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(java.util.Locale.ROOT), h.getValue().get(0));
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, r.params, r.files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    /** Adds the fields of a URL-encoded form or query string. */
    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }
}
