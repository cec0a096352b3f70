// Part of the API stand-in server: the state it keeps (users, their balances and ledger) and the
// server's own settings (app_setting, version policy).
package com.ixlefen.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Store {

    public static final class User {
        public int uid;
        public String deviceId, token = "", nickname, email = "", motto = "", profileImage = "";
        public String flag = "kr", country = "Korea", path = "", partner = "", phone = "";
        public int sex, birth, point, cash, status, busy, profileEventAttended;
        public double latitude, longitude;
        public boolean online, sound = true, vibration = true, alarmVideo = true, waiting;
        public long createdAt;
    }

    /** One change of a balance: type 0 point, 1 cash; value is signed, total the balance after it. */
    public static final class LedgerRow {
        public int id, uid, type, value, total;
        public String title, desc, date;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> byDevice = new HashMap<>();
    public final List<LedgerRow> ledger = new ArrayList<>();
    public final List<PeopleApi.Report> reports = new ArrayList<>();
    /** Pushes sent through the push service, for whoever plays it to deliver: the user and the data. */
    public final List<Push> pushes = new ArrayList<>();

    public static final class Push {
        public final int uid;
        public final Map<String, String> data;

        Push(int uid, Map<String, String> data) {
            this.uid = uid;
            this.data = data;
        }
    }

    /** The server's app_setting, sent with every profile. */
    public final Map<String, Integer> settings = new LinkedHashMap<>();
    /** Version policy: -1 no update, 0 optional, 1 forced, 2 install forbidden. */
    public int updateType = -1;
    public int welcomePoint = 1000;

    private int nextId = 1;

    public Store() {
        settings.put("point_note", 100);
        settings.put("point_video_per_minute", 300);
        settings.put("cash_video", 200);
        settings.put("point_checkin", 100);
        settings.put("point_talk", 0);
        settings.put("point_moment", 0);
        settings.put("point_profile_event", 500);
        settings.put("free_time", 10);
        settings.put("reject_time", 30);
        settings.put("report_blind", 5);
        settings.put("facebook_like", 300);
        settings.put("facebook_share", 200);
        settings.put("reward_bank_cash", 30000);
        settings.put("reward_paypal_cash", 11000);
        settings.put("random_sex", 0);
    }

    public synchronized int nextId() {
        return nextId++;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public User user(int uid) {
        return users.get(uid);
    }

    public User byDevice(String deviceId) {
        Integer uid = byDevice.get(deviceId);
        return uid == null ? null : users.get(uid);
    }

    /** Changes a balance (type 0 point, 1 cash) and writes the ledger row. */
    public void credit(User u, int type, int value, String title, String desc) {
        if (type == 0) u.point += value;
        else u.cash += value;
        LedgerRow row = new LedgerRow();
        row.id = nextId();
        row.uid = u.uid;
        row.type = type;
        row.value = value;
        row.total = type == 0 ? u.point : u.cash;
        row.title = title;
        row.desc = desc;
        row.date = now();
        ledger.add(row);
    }

    /** The public user object (the "user_" keys). */
    public static JSONObject userJson(User u) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("uid", u.uid);
        o.put("user_profile_image", u.profileImage);
        o.put("user_nickname", u.nickname);
        o.put("user_birth", u.birth);
        o.put("user_sex", u.sex);
        o.put("user_motto", u.motto);
        o.put("user_flag", u.flag);
        o.put("user_country", u.country);
        o.put("user_point", u.point);
        o.put("user_latitude", u.latitude);
        o.put("user_longitude", u.longitude);
        o.put("user_busy", u.busy);
        o.put("user_online", u.online ? "Y" : "N");
        return o;
    }

    /** The full profile of the user himself, with the server's settings. */
    public JSONObject profileJson(User u) throws JSONException {
        JSONObject o = userJson(u);
        o.put("user_cash", u.cash);
        o.put("user_status", u.status);
        o.put("user_email", u.email);
        o.put("user_sound", u.sound ? "Y" : "N");
        o.put("user_vibration", u.vibration ? "Y" : "N");
        o.put("user_alarm_video", u.alarmVideo ? "Y" : "N");
        o.put("user_waiting", u.waiting ? "Y" : "N");
        o.put("profile_event_attended", u.profileEventAttended);
        JSONObject bing = new JSONObject();
        bing.put("client_id", "");
        bing.put("client_secret", "");
        o.put("bing_translate", bing);
        JSONObject app = new JSONObject();
        for (Map.Entry<String, Integer> e : settings.entrySet()) app.put(e.getKey(), e.getValue());
        o.put("app_setting", app);
        return o;
    }
}
