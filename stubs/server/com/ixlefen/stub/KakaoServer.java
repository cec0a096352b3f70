// Stand-in for Kakao's KakaoLink template server (kapi.kakao.com): v2/api/kakaolink/talk/template/validate
// and .../scrap over HTTPS with a self-signed certificate made at start. Apps (app keys) and their
// templates are registered with registerTemplate; each call checks the app key ("Authorization:
// KakaoAK <key>") and the template id and answers with the template (template_msg), its id and the
// arguments it uses (template_args). start() points the app at it (system property kakao.api.authority)
// and makes this JVM's HttpsURLConnection trust its certificate besides the usual ones.
package com.ixlefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class KakaoServer {

    private static final String PATH_PREFIX = "/v2/api/kakaolink/talk/template/";
    private static final char[] PASSWORD = "kakao-stub".toCharArray();
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)\\}");

    private static KakaoServer instance;

    /** app key -> (template id -> template). */
    private final Map<String, Map<String, JSONObject>> apps = new HashMap<>();
    private final String authority;

    private KakaoServer() throws Exception {
        KeyStore keys = makeKeyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "kakao-stub");
            t.setDaemon(true);
            return t;
        }));
        https.start();
        authority = "127.0.0.1:" + https.getAddress().getPort();

        trustInThisJvm(keys.getCertificate("kakao-stub"));
    }

    /** Starts the server once per JVM and points the app at it; returns its authority (host:port). */
    public static synchronized String start() throws Exception {
        if (instance == null) {
            instance = new KakaoServer();
            System.setProperty("kakao.api.authority", instance.authority);
        }
        return instance.authority;
    }

    /**
     * Registers an app key (if new) and a template of that app. Values in the template's strings
     * written as ${name} are the template's arguments.
     */
    public static synchronized void registerTemplate(String appKey, String templateId, JSONObject template) throws Exception {
        start();
        synchronized (instance.apps) {
            instance.apps.computeIfAbsent(appKey, k -> new HashMap<>()).put(templateId, new JSONObject(template.toString()));
        }
    }

    // --- HTTP ---

    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject body;
        try {
            body = handle(ex);
        } catch (Failure f) {
            status = f.status;
            body = error(f.getMessage());
        } catch (Exception e) {
            status = 500;
            body = error(String.valueOf(e));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * Error bodies here hold only a msg field, while Kakao's API also puts a numeric code field in
     * its error replies, so code that reads that field gets nothing from this stub.
     */
    private static JSONObject error(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private JSONObject handle(HttpExchange ex) throws Exception {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        if (!path.startsWith(PATH_PREFIX)) throw new Failure(404, "unknown path " + path);
        String call = path.substring(PATH_PREFIX.length());
        if (!call.equals("validate") && !call.equals("scrap")) throw new Failure(404, "unknown path " + path);
        if (!"GET".equals(ex.getRequestMethod())) throw new Failure(405, "method not allowed");

        Map<String, JSONObject> templates = templatesOf(ex.getRequestHeaders().getFirst("Authorization"));
        Map<String, String> query = parseQuery(uri.getRawQuery());
        if (!"4.0".equals(query.get("link_ver"))) throw new Failure(400, "link_ver 4.0 is required");
        JSONObject args = parseArgs(query.get("template_args"));
        String templateId = query.get("template_id");

        JSONObject template;
        if (call.equals("validate")) {
            if (templateId == null || templateId.isEmpty()) throw new Failure(400, "template_id is required");
            template = templates.get(templateId);
            if (template == null) throw new Failure(400, "no template " + templateId + " for this app");
        } else {
            String requestUrl = query.get("request_url");
            if (requestUrl == null || requestUrl.isEmpty()) throw new Failure(400, "request_url is required");
            if (templateId != null) {
                template = templates.get(templateId);
                if (template == null) throw new Failure(400, "no template " + templateId + " for this app");
            } else {
                // no template: a link card of the page asked for
                URI page = URI.create(requestUrl);
                if (page.getHost() == null) throw new Failure(400, "request_url is not an absolute URL");
                template = new JSONObject();
                template.put("title", page.getHost());
                template.put("link", new JSONObject().put("web_url", requestUrl).put("mobile_web_url", requestUrl));
                templateId = "scrap";
            }
        }

        JSONObject reply = new JSONObject();
        reply.put("template_id", templateId);
        reply.put("template_args", usedArgs(template, args));
        reply.put("template_msg", template);
        return reply;
    }

    private Map<String, JSONObject> templatesOf(String authorization) throws Failure {
        if (authorization == null || !authorization.startsWith("KakaoAK ")) {
            throw new Failure(401, "Authorization: KakaoAK <app key> is required");
        }
        String appKey = authorization.substring("KakaoAK ".length()).trim();
        synchronized (apps) {
            Map<String, JSONObject> templates = apps.get(appKey);
            if (templates == null) throw new Failure(401, "unknown app key");
            return new HashMap<>(templates);
        }
    }

    private static JSONObject parseArgs(String json) throws Failure {
        if (json == null) return new JSONObject();
        try {
            JSONObject args = new JSONObject(json);
            for (Iterator<String> it = args.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!(args.get(key) instanceof String)) throw new Failure(400, "template_args." + key + " is not a string");
            }
            return args;
        } catch (JSONException e) {
            throw new Failure(400, "template_args is not a JSON object");
        }
    }

    /** The arguments the template refers to as ${name}, with the values the request gave. */
    private static JSONObject usedArgs(JSONObject template, JSONObject args) throws JSONException {
        JSONObject used = new JSONObject();
        Matcher m = PLACEHOLDER.matcher(template.toString());
        while (m.find()) {
            String name = m.group(1);
            if (args.has(name)) used.put(name, args.getString(name));
        }
        return used;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> into = new LinkedHashMap<>();
        if (raw == null) return into;
        ApiServer.parseForm(raw, into);
        return into;
    }

    // --- TLS ---

    /** A new RSA key with a self-signed certificate for 127.0.0.1 / localhost, made by the JDK's keytool. */
    private static KeyStore makeKeyStore() throws Exception {
        File dir = Files.createTempDirectory("kakao-stub").toFile();
        File file = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "kakao-stub", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASSWORD);
        }
        file.delete();
        dir.delete();
        return keys;
    }

    /**
     * Lets this JVM's HttpsURLConnection trust the server's certificate on top of the trust store it
     * already uses (javax.net.ssl.trustStore, or the JDK's cacerts).
     */
    private static void trustInThisJvm(Certificate cert) throws Exception {
        String storeFile = System.getProperty("javax.net.ssl.trustStore",
                System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts");
        String storePass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        File f = new File(storeFile);
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                trust.load(in, storePass.toCharArray());
            }
        } else {
            trust.load(null, null);
        }
        for (String alias : Collections.list(trust.aliases())) {
            if (!trust.isCertificateEntry(alias)) trust.deleteEntry(alias);
        }
        trust.setCertificateEntry("kakao-stub", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }
}
