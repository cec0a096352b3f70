package com.brabelor.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The advertising id. Google Play's advertising id service can't be had here, so this stand-in gives
 * a stable per-device id instead: a random UUID made once and kept in the app's preferences.
 */
public class AdvertisingIdClient {
    private static final String PREFS = "com.brabelor.adid";
    private static final String KEY_ID = "advertising_id";

    public static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    public static synchronized AdInfo getAdvertisingIdInfo(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_ID, id).commit();
        }
        return new AdInfo(id);
    }
}
