// Part of the API stand-in server: announcement popups, contact-support requests, and the notice
// server (notice.example), which the app reaches through the system property notice.url.
package com.ixlefen.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.ixlefen.stub.ApiServer.error;
import static com.ixlefen.stub.ApiServer.ok;

public final class NoticeApi {
    public static final class Announcement {
        public int id;
        public String title, desc, imageUrl, date;
    }

    public static final class Notice {
        public String imageUrl, text, linkUrl;
        public boolean auto;
    }

    public static final class SupportRequest {
        public int uid;
        public String category, title, imageUrl, desc;
    }

    public final List<Announcement> announcements = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<SupportRequest> supportRequests = new ArrayList<>();

    void register(ApiServer server) {
        Store store = server.store;

        server.handle("announce/getPopupList", r -> {
            if (UserApi.caller(store, r) == null) return error(-1, "unknown user");
            return ok(ContentApi.page(announcements, r, a -> {
                JSONObject o = new JSONObject();
                o.put("id", a.id);
                o.put("title", a.title);
                o.put("desc", a.desc);
                o.put("image_url", a.imageUrl);
                o.put("date", a.date);
                return o;
            }));
        });

        server.handle("support/create", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            if (r.str("desc").trim().isEmpty()) return error(-3, "empty request");
            SupportRequest s = new SupportRequest();
            s.uid = me.uid;
            s.category = r.str("category");
            s.title = r.str("title");
            s.imageUrl = r.str("image_url");
            s.desc = r.str("desc");
            supportRequests.add(s);
            return ok(null);
        });

        server.handle("notice/getNotices", r -> {
            JSONArray auto = new JSONArray(), manual = new JSONArray();
            for (Notice n : notices) {
                JSONObject o = new JSONObject();
                o.put("image_url", n.imageUrl);
                o.put("text", n.text);
                o.put("link_url", n.linkUrl);
                (n.auto ? auto : manual).put(o);
            }
            JSONObject o = new JSONObject();
            o.put("auto", auto);
            o.put("manual", manual);
            return ok(o);
        });
    }
}
