// Part of the API stand-in server: the point ledger and what changes it outside calls and gifts:
// the daily check-in, the Facebook like and share rewards, store purchases, and the history.
package com.ixlefen.stub;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.ixlefen.stub.ApiServer.error;
import static com.ixlefen.stub.ApiServer.ok;

final class PointApi {
    /** The store's point packs (MainActivity.purchaseProduct 1..6) and the points each gives. */
    static final Map<String, Integer> PRODUCTS = new HashMap<>();

    static {
        int[] points = {1000, 3000, 5000, 10000, 30000, 50000};
        for (int i = 0; i < points.length; i++) PRODUCTS.put(String.format("point_%02d", i + 1), points[i]);
    }

    final Map<Integer, String> lastCheckin = new HashMap<>();
    final Map<Integer, String> lastShare = new HashMap<>();
    final Set<Integer> fbLikes = new HashSet<>();
    final Set<String> orders = new HashSet<>();

    static JSONObject balance(Store.User u) throws Exception {
        JSONObject o = new JSONObject();
        o.put("point", u.point);
        o.put("cash", u.cash);
        return o;
    }

    void register(ApiServer server) {
        Store store = server.store;

        server.handle("user/checkin", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            String today = Store.now().substring(0, 10);
            if (today.equals(lastCheckin.get(me.uid))) return error(-7, "already checked in today");
            lastCheckin.put(me.uid, today);
            store.credit(me, 0, store.settings.get("point_checkin"), "Check-in", today);
            return ok(balance(me));
        });

        server.handle("user/facebookShare", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            String today = Store.now().substring(0, 10);
            if (today.equals(lastShare.get(me.uid))) return error(-7, "already shared today");
            lastShare.put(me.uid, today);
            store.credit(me, 0, store.settings.get("facebook_share"), "Facebook share", today);
            return ok(balance(me));
        });

        server.handle("facebook/like", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            int reward = store.settings.get("facebook_like");
            int change = 0;
            if (r.num("like") == 1 && fbLikes.add(me.uid)) change = reward;
            else if (r.num("like") == 0 && fbLikes.remove(me.uid)) change = -reward;
            if (change != 0) store.credit(me, 0, change, "Facebook like", change > 0 ? "Liked the page" : "Unliked the page");
            JSONObject o = new JSONObject();
            o.put("point", me.point);
            o.put("purchased_point", change);
            return ok(o);
        });

        server.handle("history/getChargeInfo", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            JSONObject o = balance(me);
            o.put("fb_like", fbLikes.contains(me.uid) ? 1 : 0);
            return ok(o);
        });

        server.handle("history/getHistoryList", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            List<Store.LedgerRow> rows = new ArrayList<>();
            for (Store.LedgerRow row : store.ledger) if (row.uid == me.uid && row.type == r.num("type")) rows.add(0, row);
            return ok(ContentApi.page(rows, r, row -> {
                JSONObject o = new JSONObject();
                o.put("id", row.id);
                o.put("title", row.title);
                o.put("desc", row.desc);
                o.put("value", row.value);
                o.put("value_total", row.total);
                o.put("date", row.date);
                return o;
            }));
        });

        server.handle("Iap/purchaseItem", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            String data = r.str("purchase_data");
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(BillingClient.storePublicKey());
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            boolean signed;
            try {
                signed = verifier.verify(Base64.getDecoder().decode(r.str("purchase_signature")));
            } catch (IllegalArgumentException | java.security.SignatureException e) {
                signed = false;
            }
            if (!signed) return error(-8, "the store did not sign this purchase");
            JSONObject receipt = new JSONObject(data);
            String product = receipt.getString("productId"), order = receipt.getString("orderId");
            Integer points = PRODUCTS.get(product);
            if (points == null || !product.equals(r.str("product_id")) || !order.equals(r.str("order_id"))) {
                return error(-9, "unknown product or order");
            }
            if (!orders.add(order)) return error(-10, "this order was already credited");
            store.credit(me, 0, points, "Purchase", product);
            JSONObject o = new JSONObject();
            o.put("point", me.point);
            o.put("purchased_point", points);
            return ok(o);
        });
    }
}
