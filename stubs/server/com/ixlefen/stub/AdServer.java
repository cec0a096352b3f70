// Stand-in for the offerwall's ad server (m.adserver.example, CSyncApi) and its partner pages
// (partner.offerwall.example): an ad service is not rebuilt, only a small in-memory list of ads and
// banners, with per-user CPI registrations, completed ads, saved points and reported install states.
// Started in-process by the tests; the app finds it through the system properties adsync.url and
// adsync.partner.url.
package com.ixlefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;


public class AdServer {

    /** An ad. actionType "I" is an install ad of package pkg. */
    public static final class Ad {
        public final int adNo;
        public final String subject, action, actionType, pkg, color;
        public final int point, ageLimit;

        Ad(int adNo, String subject, String action, String actionType, String pkg, String color, int point, int ageLimit) {
            this.adNo = adNo;
            this.subject = subject;
            this.action = action;
            this.actionType = actionType;
            this.pkg = pkg;
            this.color = color;
            this.point = point;
            this.ageLimit = ageLimit;
        }
    }

    /** What the server keeps per uid. */
    public static final class User {
        public final Set<Integer> cpi = new HashSet<>();
        public final List<Integer> completed = new ArrayList<>();
        /** Install state per package, as last reported by set_packages. */
        public final Map<String, Boolean> installed = new HashMap<>();
        public String adId;
        public int savePoint;
    }

    public static final String POINT_NAME = "포인트";

    public final List<Ad> ads = new ArrayList<>();
    public final Map<String, User> users = new HashMap<>();
    /** Number of the current install-check package list. */
    public final int packageNum = 1;

    private static AdServer instance;
    private final HttpServer http;
    private final String baseUrl;

    private AdServer() throws IOException {
        ads.add(new Ad(101, "캔디 팡팡 설치하고 실행하기", "설치하기", "I", "com.example.candypang", "#ff6f00", 300, 0));
        ads.add(new Ad(102, "쇼핑몰 회원가입", "참여하기", "J", null, "#2e7d32", 1200, 0));
        ads.add(new Ad(103, "영화 예고편 보기", "보러가기", "C", null, "#1565c0", 50, 0));
        ads.add(new Ad(104, "19세 이상 게임 설치하기", "설치하기", "I", "com.example.adultgame", "#c62828", 800, 19));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server once per JVM and points the app's ad and partner hosts at it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (instance == null) {
            instance = new AdServer();
            System.setProperty("adsync.url", instance.baseUrl);
            System.setProperty("adsync.partner.url", instance.baseUrl);
        }
        return instance.baseUrl;
    }

    /** The running server, or null before start(). */
    public static AdServer get() {
        return instance;
    }

    public synchronized User user(String uid) {
        return users.computeIfAbsent(uid, k -> new User());
    }

    public Ad ad(int adNo) {
        for (Ad ad : ads) {
            if (ad.adNo == adNo) return ad;
        }
        return null;
    }

    /** Credits a completed ad (what the advertiser's postback, api_adv/action_completed, does); false if unknown or done. */
    public synchronized boolean complete(String uid, int adNo) {
        Ad ad = ad(adNo);
        User u = user(uid);
        if (ad == null || u.completed.contains(adNo)) return false;
        u.completed.add(adNo);
        u.savePoint += ad.point;
        return true;
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            Object answer;
            synchronized (this) {
                answer = answer(path, p);
            }
            if (answer == null) {
                ApiServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                ApiServer.send(ex, 200, "image/png", (byte[]) answer);
            } else if (answer instanceof JSONObject) {
                ApiServer.send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                ApiServer.send(ex, 200, "text/html; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ApiServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> p) throws Exception {
        String uid = p.get("uid");
        switch (path) {
            case "/api_sdk/ad_list.php": {
                if (empty(uid)) return result(false, 1001, "uid required");
                User u = user(uid);
                JSONArray adList = new JSONArray();
                JSONArray completeList = new JSONArray();
                for (Ad ad : ads) {
                    if (u.completed.contains(ad.adNo)) continue;
                    if (ad.pkg != null && Boolean.TRUE.equals(u.installed.get(ad.pkg))) continue; // already installed: not offered
                    JSONObject o = adJson(ad);
                    o.put("ad_action", ad.action);
                    o.put("ad_action_type", ad.actionType);
                    o.put("click_code", "I".equals(ad.actionType) && !u.cpi.contains(ad.adNo) ? 10 : 0);
                    o.put("color", ad.color);
                    o.put("age_limit", ad.ageLimit);
                    o.put("alert_msg", ad.ageLimit > 0 ? "만 " + ad.ageLimit + "세 이상만 참여할 수 있습니다. 계속하시겠습니까?" : "");
                    adList.put(o);
                }
                for (int adNo : u.completed) {
                    completeList.put(adJson(ad(adNo)));
                }
                JSONArray bannerList = new JSONArray();
                JSONObject banner = new JSONObject();
                banner.put("seq", 2);
                banner.put("thumb_img", baseUrl + "/img/banner1.png");
                banner.put("thumb_img_on", baseUrl + "/img/banner1_on.png");
                banner.put("ad_url", baseUrl + "/partner/banner.php?seq=2");
                banner.put("ad_type", 1);
                bannerList.put(banner);

                JSONObject o = result(true, 0, "");
                o.put("ad_list", adList);
                o.put("banner_list", bannerList);
                o.put("complete_list", completeList);
                o.put("save_point", u.savePoint);
                o.put("point_name", POINT_NAME);
                o.put("cs_url", baseUrl + "/partner/cs.php?uid=" + uid);
                return o;
            }
            case "/api_sdk/get_packages.php": {
                if (empty(uid)) return result(false, 1001, "uid required");
                user(uid).adId = p.get("adid");
                JSONArray data = new JSONArray();
                for (Ad ad : ads) {
                    if (ad.pkg != null) data.put(ad.pkg);
                }
                JSONObject o = result(true, 0, "");
                o.put("data", data);
                o.put("package_num", packageNum);
                return o;
            }
            case "/api_sdk/set_packages.php": {
                if (empty(uid)) return result(false, 1001, "uid required");
                if (!String.valueOf(packageNum).equals(p.get("package_num"))) return result(false, 1002, "package list changed");
                User u = user(uid);
                String mask = p.getOrDefault("packages", "");
                int i = 0;
                for (Ad ad : ads) {
                    if (ad.pkg == null) continue;
                    if (i < mask.length()) u.installed.put(ad.pkg, mask.charAt(i) == '1');
                    i++;
                }
                return result(true, 0, "");
            }
            case "/api_sdk/ad_put_cpi.php": {
                // The app opens the ad's page when result is true with a code below 3000.
                Ad ad = ad(parseInt(p.get("ad_no")));
                if (empty(uid)) return result(false, 2002, "uid required");
                if (ad == null || !"I".equals(ad.actionType)) return result(false, 2001, "종료된 광고입니다.");
                User u = user(uid);
                if (u.completed.contains(ad.adNo)) return result(false, 2003, "이미 참여한 광고입니다.");
                u.cpi.add(ad.adNo);
                return result(true, 0, "registered");
            }
            case "/api_adv/action_completed.php": {
                if (empty(uid)) return result(false, 1001, "uid required");
                return complete(uid, parseInt(p.get("ad_no"))) ? result(true, 0, "") : result(false, 1003, "unknown or completed ad");
            }
            case "/partner/cpn_detail.php": {
                Ad ad = ad(parseInt(p.get("ad_no")));
                if (ad == null) return page("광고", "종료된 광고입니다.", "");
                String target = ad.pkg != null ? "market://details?id=" + ad.pkg : baseUrl + "/partner/landing.php?ad_no=" + ad.adNo;
                String cmd = "app_cmd>action=" + (ad.pkg != null ? "market" : "browse") + "&url="
                        + Base64.getEncoder().withoutPadding().encodeToString(target.getBytes(StandardCharsets.UTF_8));
                return page(ad.subject, point(ad.point) + " " + POINT_NAME + " (uid " + p.getOrDefault("uid_num", "") + ")",
                        "<button onclick=\"alert('" + cmd + "')\">" + ad.action + "</button>"
                                + " <button onclick=\"alert('app_cmd>action=close')\">닫기</button>");
            }
            case "/partner/api_main.php": {
                StringBuilder sb = new StringBuilder();
                for (Ad ad : ads) {
                    sb.append("<p><a href=\"/partner/cpn_detail.php?ad_no=").append(ad.adNo).append("\">")
                            .append(ad.subject).append("</a></p>");
                }
                return page("광고", "partner " + p.getOrDefault("partner_id", ""), sb.toString());
            }
            case "/partner/cs.php":
                return page("고객센터", "문의: help@company.example", "");
            case "/partner/banner.php":
            case "/partner/landing.php":
                return page("광고", "광고 페이지", "");
            default:
                if (path.startsWith("/img/") && path.endsWith(".png")) return image(path);
                return null;
        }
    }

    private JSONObject adJson(Ad ad) throws Exception {
        JSONObject o = new JSONObject();
        o.put("ad_no", ad.adNo);
        o.put("ad_subject", ad.subject);
        o.put("front_point", point(ad.point));
        o.put("thumb_img", baseUrl + "/img/ad" + ad.adNo + ".png");
        o.put("detail_url", baseUrl + "/partner/cpn_detail.php?ad_no=" + ad.adNo);
        return o;
    }

    private static JSONObject result(boolean ok, int code, String mesg) throws Exception {
        JSONObject o = new JSONObject();
        o.put("result", ok);
        o.put("result_code", code);
        o.put("result_mesg", mesg);
        o.put("result_open", 1);
        return o;
    }

    private static String point(int point) {
        return new DecimalFormat("#,###").format(point);
    }

    private static String page(String title, String text, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
                + text + "</p>" + body + "</body></html>";
    }

    /** A plain square in a colour taken from the file name. */
    private static byte[] image(String path) throws IOException {
        return ApiServer.image(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f)));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) ApiServer.parseForm(query, p);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            if (out.size() > 0) ApiServer.parseForm(new String(out.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }
}
