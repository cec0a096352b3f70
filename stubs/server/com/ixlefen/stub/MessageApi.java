// Part of the API stand-in server: paid notes (handed on to the recipient as a type 2 push) and the
// chat emoticons.
package com.ixlefen.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.ixlefen.stub.ApiServer.error;
import static com.ixlefen.stub.ApiServer.ok;

final class MessageApi {
    static void register(ApiServer server) {
        Store store = server.store;

        server.handle("message/noteSend", r -> {
            Store.User me = UserApi.caller(store, r);
            Store.User to = store.user(r.num("to_uid"));
            if (me == null || to == null) return error(-2, "unknown user");
            if (r.str("message").trim().isEmpty()) return error(-3, "empty note");
            int cost = store.settings.get("point_note");
            if (me.point < cost) return error(-4, "not enough points");
            store.credit(me, 0, -cost, "Note", "To " + to.nickname);
            JSONObject data = new JSONObject();
            data.put("user_info", Store.userJson(me));
            data.put("message", r.str("message"));
            Map<String, String> push = new LinkedHashMap<>();
            push.put("type", "2");
            push.put("title", me.nickname);
            push.put("message", r.str("message"));
            push.put("data", data.toString());
            store.pushes.add(new Store.Push(to.uid, push));
            return ok(PointApi.balance(me));
        });

        server.handle("message/getEmoticonList", r -> {
            if (UserApi.caller(store, r) == null) return error(-1, "unknown user");
            JSONArray arr = new JSONArray();
            for (String url : server.emoticons()) {
                JSONObject o = new JSONObject();
                o.put("emoticon", url);
                arr.put(o);
            }
            return ok(arr);
        });
    }
}
