package com.brabelor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.brabelor.http.CSyncApi;
import com.brabelor.http.HttpManager;

/**
 * Entry point of the offerwall: the host app calls init and setMarket, then setUserId and
 * showAdsyncList. The partner number and the publisher index come from the app's manifest meta-data
 * "adsync_partner_no" and "adsync_pub_idx".
 */
public class BrabelorSession {
    /** Drawable of the list's close button; 0 keeps the layout's own. */
    public static int mCloseBtnId = 0;

    private static String sMarket;
    private static String sUserId;
    /** True from showAdsyncList until the list screen is created, so a second tap starts no second list. */
    private static boolean sIsStartedAdList = false;

    public static void init(Activity activity) {
        HttpManager.getInstance().setServerUrl(CSyncApi.isTest);
        saveAdvertisingId(activity);
    }

    /** The store the app is published in, e.g. "google". */
    public static void setMarket(String market) {
        sMarket = market;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setIsStartedAdList(boolean isStarted) {
        sIsStartedAdList = isStarted;
    }

    /** Opens the ad list (AdSyncList) with the given title. */
    public static void showAdsyncList(Activity activity, String title) {
        if (sIsStartedAdList) {
            return;
        }
        String adId = saveAdvertisingId(activity);

        Intent i = new Intent(activity, AdSyncList.class);
        i.putExtra("com.brabelor.advertising_id", adId);
        i.putExtra("com.brabelor.partner_no", getMetaData(activity, "adsync_partner_no"));
        i.putExtra("com.brabelor.pub_idx", getMetaData(activity, "adsync_pub_idx"));
        i.putExtra("com.brabelor.uid_num", sUserId);
        i.putExtra("com.brabelor.cust_id", sUserId);
        i.putExtra("com.brabelor.device_id", Utils.getDeviceId(activity.getApplicationContext()));
        i.putExtra("com.brabelor.title", title);
        i.putExtra("com.brabelor.market", sMarket);
        i.putExtra("com.brabelor.test", CSyncApi.isTest);

        sIsStartedAdList = true;
        activity.startActivity(i);
    }

    /** Called when the list screen goes away. */
    public static void destroy() {
        sIsStartedAdList = false;
    }

    /** Reads the advertising id and keeps it as default-preference "pref_key_adver_id", which the list checks. */
    private static String saveAdvertisingId(Context context) {
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putString("pref_key_adver_id", adId).commit();
        return adId;
    }

    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("Failed to load meta-data " + name + ": " + e.getMessage());
            return null;
        }
    }
}
