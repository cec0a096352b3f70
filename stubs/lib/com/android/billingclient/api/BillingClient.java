// Stand-in for Google Play billing (the store's payment service can't be had here): the members this
// app calls. No payment can happen, so every purchase flow ends unpaid (USER_CANCELED) unless a
// test has approved the next purchase itself with approveNextPurchaseForTest. An approved purchase
// is signed with the store's key, which the API stand-in checks.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Collections;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ERROR = 6;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final KeyPair STORE_KEY;
    private static String approvedSku;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            STORE_KEY = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: the next purchase flow for this product is paid. Only a test may call it. */
    public static synchronized void approveNextPurchaseForTest(String sku) {
        approvedSku = sku;
    }

    /** The store's public key, against which purchase signatures are verified. */
    public static PublicKey storePublicKey() {
        return STORE_KEY.getPublic();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK here with no store service bound; Play can report a failed setup.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /**
     * No purchase screen appears, unlike Play. The result is posted to the main looper:
     * USER_CANCELED unless this SKU was approved, and an approval is used up once.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResponse.SERVICE_UNAVAILABLE;
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = params.getSku().equals(approvedSku) ? sign(params.getSku()) : null;
            if (purchase != null) approvedSku = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                } else {
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                }
            }
        });
        return BillingResponse.OK;
    }

    public void endConnection() {
        ready = false;
    }

    private static Purchase sign(String sku) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", UUID.randomUUID().toString());
            String data = json.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(STORE_KEY.getPrivate());
            signer.update(data.getBytes("UTF-8"));
            return new Purchase(data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
