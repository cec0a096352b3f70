// Stand-in for the Kakao SDK's network part (not served): the app's settings sent with each API call.
package com.kakao.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ApiConfig {

    /** Name of the manifest meta-data (under application) that holds the app's Kakao app key. */
    public static final String APP_KEY_META_DATA = "com.kakao.sdk.AppKey";

    private final String appKey;
    private final String appVersion;

    ApiConfig(String appKey, String appVersion) {
        this.appKey = appKey;
        this.appVersion = appVersion;
    }

    /**
     * Reads the app key from the app's manifest meta-data and the app version from its package
     * info. The key is null when the manifest does not declare it; the server then refuses the call.
     */
    public static ApiConfig fromContext(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String appKey = metaData == null ? null : metaData.getString(APP_KEY_META_DATA);
            String appVersion = pm.getPackageInfo(packageName, 0).versionName;
            return new ApiConfig(appKey, appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Package " + packageName + " not found", e);
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
