// Part of the API stand-in server: talks and moments, with moments' likes, comments, reports and
// point gifts.
package com.ixlefen.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.ixlefen.stub.ApiServer.error;
import static com.ixlefen.stub.ApiServer.ok;

final class ContentApi {
    static final class Talk {
        int id, owner;
        String title, desc, imageUrls, date;
    }

    static final class Moment {
        int id, owner, category, visits;
        String title, desc, imageUrls, date;
        final Set<Integer> likes = new HashSet<>();
        final Set<Integer> reporters = new HashSet<>();
    }

    static final class Comment {
        int id, momentId, owner, parent, order, depth;
        String text, date;
    }

    final Map<Integer, Talk> talks = new LinkedHashMap<>();
    final Map<Integer, Moment> moments = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();

    /** Great-circle distance in km; users without a position count as far away. */
    static double distance(Store.User a, Store.User b) {
        if ((a.latitude == 0 && a.longitude == 0) || (b.latitude == 0 && b.longitude == 0)) return Double.MAX_VALUE;
        double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude), dl = Math.toRadians(b.longitude - a.longitude);
        return 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl)));
    }

    static <T> JSONArray page(List<T> items, ApiServer.Request r, Json<T> json) throws Exception {
        JSONArray arr = new JSONArray();
        int offset = r.num("offset"), limit = r.params.containsKey("limit") ? r.num("limit") : 50;
        for (int i = offset; i < items.size() && i < offset + limit; i++) arr.put(json.of(items.get(i)));
        return arr;
    }

    interface Json<T> {
        JSONObject of(T item) throws Exception;
    }

    JSONObject talkJson(Store store, Talk t) throws Exception {
        JSONObject o = Store.userJson(store.user(t.owner));
        o.put("id", t.id);
        o.put("title", t.title);
        o.put("desc", t.desc);
        o.put("image_urls", t.imageUrls);
        o.put("create_date", t.date);
        return o;
    }

    JSONObject momentJson(Store store, Moment m) throws Exception {
        JSONObject o = Store.userJson(store.user(m.owner));
        o.put("id", m.id);
        o.put("category", m.category);
        o.put("title", m.title);
        o.put("desc", m.desc);
        o.put("image_urls", m.imageUrls);
        o.put("visit_count", m.visits);
        int count = 0;
        for (Comment c : comments.values()) if (c.momentId == m.id) count++;
        o.put("comment_count", count);
        o.put("like_count", m.likes.size());
        o.put("report_count", m.reporters.size());
        o.put("status", 0);
        o.put("create_date", m.date);
        return o;
    }

    void register(ApiServer server) {
        Store store = server.store;

        server.handle("talk/getList", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            int sort = r.num("sort");
            List<Talk> list = new ArrayList<>();
            for (Talk t : talks.values()) {
                Store.User owner = store.user(t.owner);
                if ((sort == 1 && owner.sex != 0) || (sort == 2 && owner.sex != 1) || (sort == 4 && t.owner != me.uid)) continue;
                list.add(0, t);
            }
            if (sort == 5) list.sort(Comparator.comparingDouble((Talk t) -> distance(me, store.user(t.owner))));
            return ok(page(list, r, t -> talkJson(store, t)));
        });

        server.handle("talk/create", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            if (r.str("desc").trim().isEmpty()) return error(-2, "empty talk");
            Talk t = new Talk();
            t.id = store.nextId();
            t.owner = me.uid;
            t.title = r.str("title");
            t.desc = r.str("desc");
            t.imageUrls = r.str("image_urls");
            t.date = Store.now();
            talks.put(t.id, t);
            return ok(null);
        });

        server.handle("talk/delete", r -> {
            Store.User me = UserApi.caller(store, r);
            Talk t = talks.get(r.num("talk_id"));
            if (me == null || t == null) return error(-2, "no such talk");
            if (t.owner != me.uid) return error(-3, "not your talk");
            talks.remove(t.id);
            return ok(null);
        });

        server.handle("moment/getList", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            int category = r.num("sort"), area = r.num("area"), friend = r.num("friend");
            Set<Integer> friends = new HashSet<>();
            for (String id : r.str("friend_uids").split(",")) if (!id.trim().isEmpty()) friends.add(Integer.parseInt(id.trim()));
            List<Moment> list = new ArrayList<>();
            for (Moment m : moments.values()) {
                Store.User owner = store.user(m.owner);
                if (category >= 0 && m.category != category) continue;
                if (area == 1 && distance(me, owner) > 100) continue;
                if (area == 2 && !owner.flag.equals(me.flag)) continue;
                if (friend == 1 && m.owner != me.uid) continue;
                if (friend == 2 && !friends.contains(m.owner)) continue;
                list.add(0, m);
            }
            return ok(page(list, r, m -> momentJson(store, m)));
        });

        server.handle("moment/getItem", r -> {
            Store.User me = UserApi.caller(store, r);
            Moment m = moments.get(r.num("moment_id"));
            if (me == null || m == null) return error(-2, "no such moment");
            m.visits++;
            JSONObject o = momentJson(store, m);
            o.put("is_like", m.likes.contains(me.uid) ? 1 : 0);
            return ok(o);
        });

        server.handle("moment/create", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            if (r.str("image_urls").isEmpty()) return error(-2, "a moment needs a photo");
            Moment m = new Moment();
            m.id = store.nextId();
            m.owner = me.uid;
            m.date = Store.now();
            fill(m, r);
            moments.put(m.id, m);
            return ok(null);
        });

        server.handle("moment/update", r -> {
            Moment m = own(store, r);
            if (m == null) return error(-3, "not your moment");
            fill(m, r);
            return ok(null);
        });

        server.handle("moment/delete", r -> {
            Moment m = own(store, r);
            if (m == null) return error(-3, "not your moment");
            moments.remove(m.id);
            comments.values().removeIf(c -> c.momentId == m.id);
            return ok(null);
        });

        server.handle("moment/like", r -> like(store, r, true));
        server.handle("moment/likeCancel", r -> like(store, r, false));

        server.handle("moment/report", r -> {
            Store.User me = UserApi.caller(store, r);
            Moment m = moments.get(r.num("moment_id"));
            if (me == null || m == null) return error(-2, "no such moment");
            if (!m.reporters.add(me.uid)) return error(-6, "already reported");
            PeopleApi.Report report = new PeopleApi.Report();
            report.reporter = me.uid;
            report.momentId = m.id;
            report.title = r.str("title");
            report.desc = r.str("desc");
            store.reports.add(report);
            return ok(null);
        });

        server.handle("moment/getCommentList", r -> {
            Moment m = moments.get(r.num("moment_id"));
            if (UserApi.caller(store, r) == null || m == null) return error(-2, "no such moment");
            List<Comment> list = new ArrayList<>();
            for (Comment c : comments.values()) if (c.momentId == m.id) list.add(c);
            list.sort(Comparator.comparingInt((Comment c) -> c.order).thenComparingInt(c -> c.id));
            return ok(page(list, r, c -> {
                JSONObject o = Store.userJson(store.user(c.owner));
                o.put("id", c.id);
                o.put("comment", c.text);
                o.put("date", c.date);
                o.put("order", c.order);
                o.put("depth", c.depth);
                return o;
            }));
        });

        server.handle("moment/postComment", r -> {
            Store.User me = UserApi.caller(store, r);
            Moment m = moments.get(r.num("moment_id"));
            if (me == null || m == null) return error(-2, "no such moment");
            if (r.str("comment").trim().isEmpty()) return error(-3, "empty comment");
            Comment parent = comments.get(r.num("parent"));
            Comment c = new Comment();
            c.id = store.nextId();
            c.momentId = m.id;
            c.owner = me.uid;
            c.text = r.str("comment");
            c.date = Store.now();
            c.parent = parent == null ? 0 : parent.id;
            c.order = parent == null ? c.id : parent.order;
            c.depth = parent == null ? 0 : parent.depth + 1;
            comments.put(c.id, c);
            JSONObject o = new JSONObject();
            o.put("id", c.id);
            o.put("order", c.order);
            o.put("depth", c.depth);
            return ok(o);
        });

        server.handle("moment/deleteComment", r -> {
            Store.User me = UserApi.caller(store, r);
            Comment c = comments.get(r.num("cid"));
            if (me == null || c == null) return error(-2, "no such comment");
            if (c.owner != me.uid && moments.get(c.momentId).owner != me.uid) return error(-3, "not your comment");
            comments.values().removeIf(x -> x.id == c.id || x.parent == c.id);
            return ok(null);
        });

        server.handle("moment/sendGift", r -> {
            Store.User me = UserApi.caller(store, r);
            Moment m = moments.get(r.num("moment_id"));
            int point = r.num("point");
            if (me == null || m == null) return error(-2, "no such moment");
            if (m.owner == me.uid || point <= 0) return error(-3, "invalid gift");
            if (me.point < point) return error(-4, "not enough points");
            Store.User owner = store.user(m.owner);
            store.credit(me, 0, -point, "Moment gift", "To " + owner.nickname);
            store.credit(owner, 0, point, "Moment gift", "From " + me.nickname);
            // The gift shows under the moment as the giver's comment "<points> points sent as a gift",
            // the form the app renders with the gift's icon (moment_sent_gift_point).
            Comment c = new Comment();
            c.id = store.nextId();
            c.momentId = m.id;
            c.owner = me.uid;
            c.text = point + " points sent as a gift";
            c.date = Store.now();
            c.order = c.id;
            comments.put(c.id, c);
            return ok(null);
        });
    }

    private Moment own(Store store, ApiServer.Request r) {
        Store.User me = UserApi.caller(store, r);
        Moment m = moments.get(r.num("moment_id"));
        return me == null || m == null || m.owner != me.uid ? null : m;
    }

    private static void fill(Moment m, ApiServer.Request r) {
        m.category = r.num("category");
        m.title = r.str("title");
        m.desc = r.str("desc");
        m.imageUrls = r.str("image_urls");
    }

    private ApiServer.Reply like(Store store, ApiServer.Request r, boolean like) {
        Store.User me = UserApi.caller(store, r);
        Moment m = moments.get(r.num("moment_id"));
        if (me == null || m == null) return error(-2, "no such moment");
        if (like ? !m.likes.add(me.uid) : !m.likes.remove(me.uid)) return error(-6, like ? "already liked" : "not liked");
        return ok(null);
    }
}
