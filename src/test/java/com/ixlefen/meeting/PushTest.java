/*
 * Drives the app's push handling by calling MyFirebaseMessagingService.onMessageReceived with data
 * maps, the entry the push service uses. Each test then checks an effect: messages stored through
 * the session manager, a notification that opens the message list, point and photo fields saved in
 * MyInfo, an XMPP reconnect with retry, the install referrer sent at registration, and a refreshed
 * token reaching the server. The app field is the same application the services and activities
 * use, so its fields show what each push changed.
 */
package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.SERVER;
import static com.ixlefen.meeting.TestSupport.api;
import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.signIn;
import static com.ixlefen.meeting.TestSupport.useDevice;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.RegisterActivity;
import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.MyInfo;
import com.ixlefen.meeting.fcm.MyFirebaseInstanceIdService;
import com.ixlefen.meeting.fcm.MyFirebaseMessagingService;
import com.ixlefen.meeting.fragment.MessageListFragment;
import com.ixlefen.stub.Store;
import com.ixlefen.v02.R;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * RuntimeEnvironment returns the application the services and activities in this test run
     * under, so reading its fields observes their changes.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /** The push service hands a push to the app's messaging service, as the system starts it. */
    private static void deliver(Map<String, String> data) {
        // Each delivery creates a fresh service, so no handler state carries from one push to the
        // next except what the app stores.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage("fcm", data));
    }

    @Test
    public void aNoteArrivesAsAnUnreadMessageWithANotificationThatOpensTheMessages() throws Exception {
        Store.User ana = signIn("push-ana", "Ana", 1);
        Store.User ben = SERVER.register("push-ben", "Ben", 0);
        // The note is sent through the API as the second device; the server answers by recording a
        // push aimed at the recipient.
        api("push-ben", "message/noteSend", "uid", "" + ben.uid, "to_uid", "" + ana.uid, "type", "0", "message", "Coffee?");
        // The newest recorded push is taken as the one this note produced.
        Store.Push push = SERVER.store.pushes.get(SERVER.store.pushes.size() - 1);
        assertEquals(ana.uid, push.uid);
        // A push of another type is delivered first and left untapped, so the checks below run
        // with another notification already present.
        deliver(Map.of("type", "4", "title", "Notice", "message", "A new notice")); // left untapped
        deliver(push.data);

        // Messages are looked up by the sender's info; the first one must be the note, still
        // unread since no chat screen was open.
        List<MessageInfo> stored = app.sessionManager.queryMessages(ChatTest.info(ben));
        assertEquals("Coffee?", stored.get(0).body);
        assertEquals(MessageInfo.MessageStatus.MessageStatus_Unread, stored.get(0).status);
        // The note's notification is fetched by id 1, and its title must be the sender's nickname.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Ben", shadowOf(shown).getContentTitle());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // Starting MainActivity with the intent saved in the notification's PendingIntent is what
        // tapping it would do; it must open on the message list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof MessageListFragment);
    }

    @Test
    public void pointPhotoAndReconnectPushesUpdateTheApp() throws Exception {
        signIn("push-cara", "Cara", 0);
        Store.User dan = SERVER.register("push-dan", "Dan", 1);
        // The type 8 payload is JSON carrying user_info, message and new_point; the app must copy
        // new_point into both memory and saved MyInfo.
        JSONObject data = new JSONObject().put("user_info", Store.userJson(dan)).put("message", "Points for you").put("new_point", 4321);
        deliver(Map.of("type", "8", "title", "Dan", "message", "Points for you", "data", data.toString()));
        assertEquals(4321, app.myInfo.point);
        // MyInfo.load reads the persisted copy, so this shows the point was saved and not only
        // held in memory.
        assertEquals(4321, MyInfo.load(app).point);

        String photo = SERVER.baseUrl() + "uploads/1.png";
        // The same JSON is reused for a type 6 push, with profile_image added and the message
        // changed.
        data.put("profile_image", photo).put("message", "Your photo is approved");
        deliver(Map.of("type", "6", "title", "Dan", "message", "Your photo is approved", "data", data.toString()));
        assertEquals(photo, MyInfo.load(app).profileImage);
        // One stored message per push from the same sender, so both the type 8 and type 6 pushes
        // are kept as messages.
        assertEquals(2, app.sessionManager.queryMessages(ChatTest.info(dan)).size());

        // A type 100 push with no data makes the app reconnect XMPP; the reconnect is
        // asynchronous, hence the polling wait.
        deliver(Map.of("type", "100"));
        waitUntil("XMPP reconnected", () -> app.xmppConnection.isConnected());
    }

    @Test
    public void aRefusedXmppLoginIsTriedAgain() {
        signIn("push-fay", "Fay", 1);
        useDevice("push-fay-2"); // the XMPP password is the device id: this one is refused
        deliver(Map.of("type", "100"));
        // 1.5 seconds of wall-clock time lets the refused first login happen before the accepted
        // device id is restored.
        long retry = System.currentTimeMillis() + 1500;
        waitUntil("the first try", () -> System.currentTimeMillis() > retry);
        useDevice("push-fay");
        // The inner Smack connection is read by reflection from the field "connection"; once
        // authenticated, a retry has succeeded with the restored id.
        XMPPTCPConnection xmpp = ReflectionHelpers.getField(app.xmppConnection, "connection");
        waitUntil("logged in", xmpp::isAuthenticated);
    }

    @Test
    public void theInstallReferrerGoesWithTheNextRegistration() {
        useDevice("push-referred");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "kakao#spring"));
        // Idling the main looper delivers the broadcast to the app's receiver before registration
        // starts.
        shadowOf(Looper.getMainLooper()).idle();

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.etNickname)).setText("Ria");
        ((TextView) register.findViewById(R.id.tvAge)).setText("1996" + register.getString(R.string.common_year));
        ((EditText) register.findViewById(R.id.tvMotto)).setText("Hi");
        click(register.findViewById(R.id.btRegister));
        // Registration counts as done once the register screen starts its next activity.
        waitUntil("registered", () -> shadowOf(register).peekNextStartedActivity() != null);
        // The referrer text before '#' is stored as path and the part after it as partner.
        assertEquals("kakao", SERVER.store.byDevice("push-referred").path);
        assertEquals("spring", SERVER.store.byDevice("push-referred").partner);
    }

    @Test
    public void aRefreshedTokenIsSentWhileLoggedIn() {
        Store.User eve = signIn("push-eve", "Eve", 1);
        // Firebase must be initialised before FirebaseInstanceId.getInstance can return a token.
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // the system starts it with the app
        // Starting the service runs the token-refresh handling with the user signed in.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // Passes once the server's record holds the same token the app reads locally.
        waitUntil("the new token on the server", () -> token.equals(eve.token));
    }
}
