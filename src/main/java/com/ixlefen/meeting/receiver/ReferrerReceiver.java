/*
 * Handles the Play Store install-referrer broadcast. The "referrer" extra is split on "#". When it
 * has at least two parts, the first is stored as referrerPath and the second as referrerId on the
 * application's myInfo, which then saves them.
 */
package com.ixlefen.meeting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlefen.meeting.MyApplication;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) return;
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            try {
                String referrer = intent.getStringExtra("referrer");
                Log.d("ReferrerReceiver", referrer);
                // For "abc#xyz#q" the source is "abc" and the campaign is "xyz", and the third
                // part is ignored; a referrer without "#" yields one part, so nothing is stored.
                String[] refs = referrer.split("#");
                if (refs.length >= 2) {
                    String source = refs[0];
                    String campaign = refs[1];
                    MyApplication app = (MyApplication) context.getApplicationContext();
                    app.myInfo.referrerPath = source;
                    app.myInfo.referrerId = campaign;
                    app.myInfo.saveReferrer(app);
                }
            } catch ( Exception e) {
                // Any failure, such as a missing referrer extra or a context whose application is
                // not MyApplication, only prints the stack trace and leaves myInfo untouched.
                e.printStackTrace();
            }
        }
    }
}
