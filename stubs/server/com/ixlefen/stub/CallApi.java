// Part of the API stand-in server: one-to-one video calls and the random-chat match queue, with
// rooms on the room (signalling) stand-in, busy flags, and the charge of a call settled from the
// server's own start time.
package com.ixlefen.stub;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.ixlefen.stub.ApiServer.error;
import static com.ixlefen.stub.ApiServer.ok;

public final class CallApi {
    public static final class Room {
        public int id, host, guest, favSex, maxTime;
        public long start;
        public boolean random, settled, closed;
    }

    public final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private String roomBase;

    private String roomBase() throws Exception {
        if (roomBase == null) roomBase = RoomServer.start();
        return roomBase;
    }

    /** The participant who pays: the man of the two, or the host when both are of one sex. */
    private static Store.User payer(Store store, Room room) {
        Store.User host = store.user(room.host), guest = store.user(room.guest);
        return guest != null && host.sex != 0 && guest.sex == 0 ? guest : host;
    }

    /** Seconds of call the payer can afford. */
    private static int affordable(Store store, Room room) {
        return payer(store, room).point / store.settings.get("point_video_per_minute") * 60;
    }

    private Room participant(Store.User me, ApiServer.Request r, boolean random) {
        Room room = rooms.get(r.num("room_id"));
        return me == null || room == null || room.random != random || (room.host != me.uid && room.guest != me.uid) ? null : room;
    }

    private JSONObject roomJson(Store store, Room room) throws Exception {
        JSONObject o = new JSONObject();
        o.put("room_id", room.id);
        o.put("room_base", roomBase());
        o.put("room_name", "room" + room.id);
        o.put("chat_max_time", room.maxTime);
        o.put("is_ai", 0);
        return o;
    }

    /** Charges the call once: whole started minutes, capped at what the payer could afford. */
    private void settle(Store store, Room room) {
        room.closed = true;
        store.user(room.host).busy = 0;
        if (room.guest != 0) store.user(room.guest).busy = 0;
        if (room.settled || room.start == 0 || room.guest == 0) return;
        room.settled = true;
        long millis = Math.min(System.currentTimeMillis() - room.start, room.maxTime * 1000L);
        int minutes = (int) ((millis + 59999) / 60000);
        if (minutes == 0) return;
        Store.User payer = payer(store, room);
        Store.User other = store.user(payer.uid == room.host ? room.guest : room.host);
        String kind = room.random ? "Random video chat" : "Video call";
        store.credit(payer, 0, -minutes * store.settings.get("point_video_per_minute"), kind, minutes + " min with " + other.nickname);
        store.credit(other, 1, minutes * store.settings.get("cash_video"), kind, minutes + " min with " + payer.nickname);
    }

    private ApiServer.Reply start(Store store, Room room) throws Exception {
        if (room == null || room.closed) return error(-2, "no such call");
        if (room.start == 0) room.start = System.currentTimeMillis();
        JSONObject o = new JSONObject();
        o.put("room_id", room.id);
        o.put("chat_max_time", room.maxTime);
        return ok(o);
    }

    private ApiServer.Reply gift(Store store, Store.User me, ApiServer.Request r, Room room) throws Exception {
        Store.User to = store.user(r.num("to_uid"));
        if (room == null || to == null || me.uid != r.num("from_uid") || (to.uid != room.host && to.uid != room.guest)) {
            return error(-2, "no such call");
        }
        // A gift of "box" minutes: the sender pays that many minutes of call, the receiver gets their cash.
        int box = Math.max(1, r.num("box"));
        int cost = box * store.settings.get("point_video_per_minute"), cash = box * store.settings.get("cash_video");
        if (me.point < cost) return error(-4, "not enough points");
        store.credit(me, 0, -cost, "Gift", "To " + to.nickname);
        store.credit(to, 1, cash, "Gift", "From " + me.nickname);
        JSONObject o = PointApi.balance(me);
        o.put("gift_point", cost);
        o.put("gift_cash", cash);
        return ok(o);
    }

    void register(ApiServer server) {
        Store store = server.store;

        server.handle("video/requestVideoChat", r -> {
            Store.User me = UserApi.caller(store, r);
            Store.User to = store.user(r.num("to_uid"));
            if (me == null || to == null || me.uid != r.num("from_uid") || to == me) return error(-2, "unknown user");
            if (to.busy != 0) return error(-17, "the user is busy");
            Room room = new Room();
            room.id = store.nextId();
            room.host = me.uid;
            room.guest = to.uid;
            room.maxTime = affordable(store, room);
            rooms.put(room.id, room);
            if (room.maxTime > 0) me.busy = 1;
            return ok(roomJson(store, room));
        });

        server.handle("video/acceptVideoChat", r -> {
            Store.User me = UserApi.caller(store, r);
            Room room = participant(me, r, false);
            if (room == null || room.closed || room.guest != me.uid) return error(-2, "no such call");
            room.maxTime = affordable(store, room);
            if (room.maxTime == 0) return error(-4, "not enough points");
            me.busy = 1;
            return ok(roomJson(store, room));
        });

        server.handle("video/cancelVideoChat", r -> {
            Room room = participant(UserApi.caller(store, r), r, false);
            if (room == null) return error(-2, "no such call");
            settle(store, room);
            return ok(null);
        });

        server.handle("video/startVideoChat", r -> start(store, participant(UserApi.caller(store, r), r, false)));
        server.handle("random/startVideoChat", r -> start(store, participant(UserApi.caller(store, r), r, true)));

        Handler end = random -> r -> {
            Store.User me = UserApi.caller(store, r);
            Room room = participant(me, r, random);
            if (room == null) return error(-2, "no such call");
            settle(store, room);
            return ok(PointApi.balance(me));
        };
        server.handle("video/endVideoChat", end.of(false));
        server.handle("random/leaveRoom", end.of(true));

        server.handle("video/sendGift", r -> {
            Store.User me = UserApi.caller(store, r);
            return me == null ? error(-1, "unknown user") : gift(store, me, r, participant(me, r, false));
        });
        server.handle("random/sendGift", r -> {
            Store.User me = UserApi.caller(store, r);
            return me == null ? error(-1, "unknown user") : gift(store, me, r, participant(me, r, true));
        });

        server.handle("random/searchRoom", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            if (me.sex == 0 && me.point < store.settings.get("point_video_per_minute")) return error(-4, "not enough points");
            int fav = r.num("fav_sex");
            rooms.values().removeIf(x -> x.random && x.host == me.uid && x.guest == 0);
            for (Room room : rooms.values()) {
                Store.User host = store.user(room.host);
                if (!room.random || room.closed || room.guest != 0 || host == me) continue;
                if ((fav >= 0 && host.sex != fav) || (room.favSex >= 0 && me.sex != room.favSex)) continue;
                room.guest = me.uid;
                room.maxTime = affordable(store, room);
                JSONObject o = match(room);
                o.put("join_uid", me.uid);
                o.put("create_user", Store.userJson(host));
                return ok(o);
            }
            Room room = new Room();
            room.id = store.nextId();
            room.host = me.uid;
            room.favSex = fav;
            room.random = true;
            rooms.put(room.id, room);
            JSONObject o = match(room);
            o.put("join_uid", 0);
            o.put("create_uid", me.uid);
            return ok(o);
        });
    }

    private JSONObject match(Room room) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", room.id);
        o.put("room_base", roomBase());
        o.put("room_name", "room" + room.id);
        return o;
    }

    private interface Handler {
        ApiServer.Handler of(boolean random);
    }
}
