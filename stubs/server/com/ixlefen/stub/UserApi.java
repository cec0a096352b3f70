// Part of the API stand-in server: version check, sign-up and login by device, the profile, and
// uploads.
package com.ixlefen.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import static com.ixlefen.stub.ApiServer.error;
import static com.ixlefen.stub.ApiServer.ok;

final class UserApi {

    /** The user behind a call: the one registered for the calling device, who must be the uid sent. */
    static Store.User caller(Store store, ApiServer.Request r) {
        Store.User u = store.byDevice(r.headers.getOrDefault("app-did", ""));
        if (u == null || (r.params.containsKey("uid") && r.num("uid") != u.uid)) return null;
        return u;
    }

    /** A new user of a device, with the welcome points and an XMPP account. */
    static Store.User create(Store store, String device, String nickname, int sex, int birth) {
        Store.User u = new Store.User();
        u.uid = store.nextId();
        u.deviceId = device;
        u.nickname = nickname;
        u.sex = sex;
        u.birth = birth;
        u.online = true;
        u.createdAt = System.currentTimeMillis();
        store.users.put(u.uid, u);
        store.byDevice.put(device, u.uid);
        if (store.welcomePoint > 0) store.credit(u, 0, store.welcomePoint, "Welcome", "Points for joining");
        XmppAccounts.ensure(u.uid, u.deviceId);
        return u;
    }

    static void register(ApiServer server) {
        Store store = server.store;

        server.handle("setting/getUpdateInfo", r -> {
            JSONObject o = new JSONObject();
            o.put("force_update", store.updateType);
            o.put("package", r.headers.getOrDefault("app-package", ""));
            o.put("update_msg", "A new version is available.");
            return ok(o);
        });

        server.handle("user/login", r -> {
            Store.User u = store.byDevice(r.str("device_id"));
            if (u == null) return error(-1, "unknown device");
            u.token = r.str("device_token");
            u.online = true;
            XmppAccounts.ensure(u.uid, u.deviceId);
            return ok(store.profileJson(u));
        });

        server.handle("user/register", r -> {
            String device = r.str("device_id");
            if (device.isEmpty()) return error(-2, "no device id");
            if (r.str("nickname").trim().isEmpty()) return error(-3, "nickname required");
            if (store.byDevice(device) != null) return error(-5, "this device is already registered");
            Store.User u = create(store, device, r.str("nickname").trim(), r.num("sex"), r.num("birth"));
            u.token = r.str("gcm_token");
            u.phone = r.str("phone_number");
            u.email = r.str("email");
            u.motto = r.str("motto");
            u.profileImage = r.str("profile_image");
            u.alarmVideo = "Y".equals(r.str("alarm_video"));
            u.path = r.str("path");
            u.partner = r.str("partner");
            return ok(store.profileJson(u));
        });

        server.handle("user/getProfile", r -> {
            Store.User u = caller(store, r);
            return u == null ? error(-1, "unknown user") : ok(store.profileJson(u));
        });

        server.handle("user/updateProfile", r -> {
            Store.User u = caller(store, r);
            if (u == null) return error(-1, "unknown user");
            if (r.str("nickname").trim().isEmpty()) return error(-3, "nickname required");
            u.profileImage = r.str("profile_image");
            u.nickname = r.str("nickname").trim();
            u.email = r.str("email");
            u.sex = r.num("sex");
            u.birth = r.num("birth");
            u.motto = r.str("motto");
            u.sound = "Y".equals(r.str("sound"));
            u.vibration = "Y".equals(r.str("vibration"));
            u.alarmVideo = "Y".equals(r.str("alarm_video"));
            u.waiting = "Y".equals(r.str("waiting"));
            if (!r.str("country_code").isEmpty()) {
                u.flag = r.str("country_code");
                u.country = new java.util.Locale("", u.flag.toUpperCase()).getDisplayCountry(java.util.Locale.ENGLISH);
            }
            return ok(store.profileJson(u));
        });

        server.handle("user/updateProfileImage", r -> {
            Store.User u = caller(store, r);
            if (u == null) return error(-1, "unknown user");
            u.profileImage = r.str("profile_image");
            return ok(store.profileJson(u));
        });

        server.handle("user/registerGCMToken", r -> {
            Store.User u = store.byDevice(r.str("device_id"));
            if (u == null) return error(-1, "unknown device");
            u.token = r.str("gcm_token");
            return ok(null);
        });

        server.handle("user/updateLocation", r -> {
            Store.User u = caller(store, r);
            if (u == null) return error(-1, "unknown user");
            u.latitude = Double.parseDouble(r.params.getOrDefault("latitude", "0"));
            u.longitude = Double.parseDouble(r.params.getOrDefault("longitude", "0"));
            return ok(null);
        });

        server.handle("user/logout", r -> {
            Store.User u = caller(store, r);
            if (u == null) return error(-1, "unknown user");
            u.online = false;
            u.alarmVideo = "Y".equals(r.str("alarm_video"));
            return ok(null);
        });

        server.handle("upload/images", r -> {
            JSONArray urls = new JSONArray();
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                urls.put(server.saveUpload(f.getKey().substring(f.getKey().lastIndexOf('#') + 1), f.getValue()));
            }
            if (urls.length() == 0) return error(-2, "no file");
            JSONObject o = new JSONObject();
            o.put("file_urls", urls);
            return ok(o);
        });
    }
}
