/*
 * When the FCM token is refreshed, reads the new token and, only if the user is logged in, sends
 * it to the server with the device id or serial, with no callback.
 */
package com.ixlefen.meeting.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.utils.AppUtils;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        MyApplication app = (MyApplication)getApplicationContext();
        if (app.myInfo.isLoggedIn()) {
            app.net.updateGcmToken(this, AppUtils.getDeviceIdOrSerial(app), refreshedToken, null);
        }
    }
}
