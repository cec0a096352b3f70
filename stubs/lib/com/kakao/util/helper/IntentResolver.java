// Stand-in for the Kakao SDK's util part (not served): finds the installed app (KakaoTalk) that
// handles an intent through the package manager.
package com.kakao.util.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class IntentResolver {

    public static class Holder {
        private static final IntentResolver instance = new IntentResolver();

        public static IntentResolver getInstance() {
            return instance;
        }
    }

    /**
     * Returns the intent aimed at the first activity that handles it and whose app has at least
     * the given version code, or null when no installed app qualifies.
     */
    public Intent resolveIntent(Context context, Intent intent, int minVersion) {
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                if (packageInfo.versionCode >= minVersion) {
                    return new Intent(intent).setClassName(packageName, info.activityInfo.name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled meanwhile: try the next one
            }
        }
        return null;
    }
}
