// Part of the API stand-in server: lists of users (live users, the waiting room), their status,
// and reports about users.
package com.ixlefen.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.ixlefen.stub.ApiServer.error;
import static com.ixlefen.stub.ApiServer.ok;

public final class PeopleApi {
    /** A report about a user or a moment, kept for moderation. */
    public static final class Report {
        public int reporter, target, momentId;
        public String imageUrl, title, desc;
    }

    static void register(ApiServer server) {
        Store store = server.store;

        server.handle("club/getUserList", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            int sex = r.num("sex");
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : store.users.values()) {
                if (u == me || (sex >= 0 && u.sex != sex)) continue;
                if (r.num("area") == 6 && !u.flag.equals(me.flag)) continue;
                list.add(u);
            }
            list.sort(r.num("sort") == 0
                    ? Comparator.comparingInt((Store.User u) -> -u.point)
                    : Comparator.comparingLong((Store.User u) -> -u.createdAt));
            return ok(ContentApi.page(list, r, Store::userJson));
        });

        server.handle("neighbour/getWaitingList", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            int sex = r.num("sex");
            String country = r.str("country_code");
            List<Store.User> list = new ArrayList<>();
            for (Store.User u : store.users.values()) {
                if (u == me || !u.waiting || (sex >= 0 && u.sex != sex)) continue;
                if (!country.isEmpty() && !u.flag.equals(country)) continue;
                list.add(u);
            }
            return ok(ContentApi.page(list, r, Store::userJson));
        });

        server.handle("user/getUserStatusList", r -> {
            if (UserApi.caller(store, r) == null) return error(-1, "unknown user");
            JSONArray arr = new JSONArray();
            for (String id : r.str("peer_uids").split(",")) {
                Store.User u = id.isEmpty() ? null : store.user(Integer.parseInt(id.trim()));
                if (u == null) continue;
                JSONObject o = new JSONObject();
                o.put("id", u.uid);
                o.put("online", u.online ? "Y" : "N");
                o.put("busy", u.busy);
                o.put("alarm_video", u.alarmVideo ? "Y" : "N");
                o.put("point", u.point);
                arr.put(o);
            }
            return ok(arr);
        });

        server.handle("user/setLineBusy", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            me.busy = r.num("busy");
            return ok(null);
        });

        server.handle("support/report", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            if (store.user(r.num("report_uid")) == null) return error(-2, "unknown user reported");
            Report report = new Report();
            report.reporter = me.uid;
            report.target = r.num("report_uid");
            report.imageUrl = r.str("image_url");
            report.desc = r.str("desc");
            store.reports.add(report);
            return ok(null);
        });
    }
}
