/*
 * Handles incoming FCM data messages, using the numeric "type" field to decide what to do. Types 1
 * to 10 post a system notification that opens MainActivity. Types 2 and 6 to 10 also parse the
 * "data" JSON into a sender and text, store them through sessionManager, and post a MessageEvent.
 * Type 8 can also update the point count, and types 6 and 7 update the own profile image. Type 100
 * restarts the XMPP login when the user is logged in but disconnected.
 */
package com.ixlefen.meeting.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.utils.AppUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void sendNotification(String contentTitle, String contentText, int type) {
        MyApplication app = (MyApplication)getApplicationContext();

        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is reused instead of a new one
        // being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", type);

        // type is used as the request code, so each type gets its own PendingIntent. FLAG_ONE_SHOT
        // lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, type, intent, PendingIntent.FLAG_ONE_SHOT);
        app.showNotification(app, contentTitle, contentText, contentTitle, pendingIntent);
    }

    private void handleDataMessage(RemoteMessage remoteMessage) {
        Map<String, String> datas = remoteMessage.getData();

        String typeStr = datas.get("type");
        String title = datas.get("title");
        String message = datas.get("message");
        String data = datas.get("data");

        int type;
        try {
            // A missing or non-numeric type throws NumberFormatException (Integer.valueOf(null)
            // does too), so the whole message is dropped with no notification.
            type = Integer.valueOf(typeStr);
        } catch (NumberFormatException e) {
            return;
        }

        MyApplication app = (MyApplication) getApplicationContext();

        // Type 100 falls outside 1 to 10 and so never shows a notification.
        if (type >= 1 && type <= 10) {
            sendNotification(title, message, type);
        }

        // These types carry a chat message payload
        if (type == 8 || type == 6 || type == 7 || type == 9
                || type == 10 || type == 2) {

            // With empty or missing data, nothing is stored, but types 1 to 10 have already posted
            // their notification.
            if (data != null && !data.isEmpty()) {
                try {

                    JSONObject object = new JSONObject(data);

                    UserInfo userInfo = new UserInfo();
                    // A missing "user_info" or "message" key throws JSONException, which skips the
                    // rest of the block.
                    userInfo.updateFromJson(object.getJSONObject("user_info"));

                    String dataMessage = object.getString("message");
                    MessageInfo.MessageStatus messageStatus = MessageInfo.MessageStatus.MessageStatus_Unread;
                    // A sender whose userId is positive and equal to app.chatUserId is stored as
                    // read, with no unread badge. Any other sender is stored as unread.
                    if (userInfo.userId > 0 && userInfo.userId == app.chatUserId)
                        messageStatus = MessageInfo.MessageStatus.MessageStatus_Read;

                    MessageInfo messageInfo = new MessageInfo(userInfo, 0, false, dataMessage, AppUtils.currentDateTime(), messageStatus);

                    app.sessionManager.saveUser(userInfo);
                    // The id returned by insertMessage is set before the event is posted, so
                    // subscribers get the stored id.
                    messageInfo.messageId = app.sessionManager.insertMessage(messageInfo);
                    EventBus.getDefault().post(new Events.MessageEvent(messageInfo));

                    if (type == 8) {

                        // optInt returns 0 when the key is absent, so the point stays as it was.
                        // Example: new_point 150 sets point to 150 and posts CountEvent(150).
                        int newPoint = object.optInt("new_point");
                        if (app.myInfo.isLoggedIn() && newPoint > 0) {
                            app.myInfo.point = newPoint;
                            app.myInfo.saveToPreferences(this);
                            EventBus.getDefault().post(new Events.CountEvent(newPoint));
                        }

                    } else if (type == 6 || type == 7) {

                        // getString throws if "profile_image" is absent; by then the message has
                        // already been stored and its event posted.
                        String profileImage = object.getString("profile_image");
                        app.myInfo.profileImage = profileImage;
                        app.myInfo.saveToPreferences(app);

                        EventBus.getDefault().post(new Events.RefreshEvent());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // Reconnect to XMPP if not connected
        if (type == 100) {
            if (app.myInfo.isLoggedIn() && !app.xmppConnection.isConnected())
                app.xmppConnection.startLogin();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // This logs the sender and the "message" data field, not a notification payload.
        Log.d(MyFirebaseMessagingService.class.getName(), "From: " + remoteMessage.getFrom());
        Log.d(MyFirebaseMessagingService.class.getName(), "Notification Message Body: " + remoteMessage.getData().get("message"));

        handleDataMessage(remoteMessage);
    }


}
