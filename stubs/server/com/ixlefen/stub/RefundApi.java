// Part of the API stand-in server: refund e-mail verification (the code a mail would carry is kept
// here, for a test to read as a user reads the mail) and cash refunds by PayPal, gift card and bank.
package com.ixlefen.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static com.ixlefen.stub.ApiServer.error;
import static com.ixlefen.stub.ApiServer.ok;

public final class RefundApi {
    /** A refund waiting to be paid out by a person. */
    public static final class Payout {
        public int uid, cash;
        public String kind, detail;
    }

    static final List<Integer> GIFT_AMOUNTS = Arrays.asList(15000, 30000, 50000, 100000, 150000);

    /** The last code sent to each address ("mail" of the stand-in). */
    public final Map<String, String> mailedCodes = new HashMap<>();
    /** Every address each user has verified, as "uid email". */
    final Set<String> verifiedEmails = new HashSet<>();
    public final List<Payout> payouts = new ArrayList<>();
    private final Random random = new Random();

    void register(ApiServer server) {
        Store store = server.store;

        server.handle("refund/verifyEmail", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            String email = r.str("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(-2, "invalid e-mail address");
            if (verifiedEmails.contains(me.uid + " " + email)) return error(100, "already verified");
            mailedCodes.put(email, String.format("%06d", random.nextInt(1000000)));
            System.out.println("[mail to " + email + "] your verification code is " + mailedCodes.get(email));
            return ok(null);
        });

        server.handle("refund/verifyEmailCode", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            String email = r.str("email").trim();
            String code = mailedCodes.get(email);
            if (code == null || !code.equals(r.str("code").trim())) return error(-11, "wrong code");
            mailedCodes.remove(email);
            verifiedEmails.add(me.uid + " " + email);
            return ok(null);
        });

        server.handle("refund/paypal", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            if (!verifiedEmails.contains(me.uid + " " + r.str("paypal").trim())) return error(-12, "verify this e-mail first");
            return refund(store, me, r.num("cash"), store.settings.get("reward_paypal_cash"), "paypal", r.str("paypal"));
        });

        server.handle("refund/gift", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            if (!verifiedEmails.contains(me.uid + " " + r.str("email").trim())) return error(-12, "verify this e-mail first");
            if (!GIFT_AMOUNTS.contains(r.num("cash"))) return error(-13, "choose one of the gift card amounts");
            return refund(store, me, r.num("cash"), 0, "gift", r.str("email"));
        });

        server.handle("refund/bank", r -> {
            Store.User me = UserApi.caller(store, r);
            if (me == null) return error(-1, "unknown user");
            for (String key : new String[]{"bank_holder", "phone_number", "citizen_id", "address", "bank", "account_number"}) {
                if (r.str(key).trim().isEmpty()) return error(-14, key + " is required");
            }
            return refund(store, me, r.num("cash"), store.settings.get("reward_bank_cash"), "bank",
                    r.str("bank") + " " + r.str("account_number") + " " + r.str("bank_holder"));
        });
    }

    private ApiServer.Reply refund(Store store, Store.User me, int cash, int minimum, String kind, String detail) throws Exception {
        if (cash <= 0 || cash < minimum) return error(-15, "the minimum refund is " + minimum);
        if (cash > me.cash) return error(-16, "not enough cash");
        store.credit(me, 1, -cash, "Refund", kind);
        Payout p = new Payout();
        p.uid = me.uid;
        p.cash = cash;
        p.kind = kind;
        p.detail = detail;
        payouts.add(p);
        return ok(PointApi.balance(me));
    }
}
