/*
 * Tests video calls between the signed-in app user and VideoPeer devices, which call the API and
 * exchange XMPP packets with the app. The tests cover an outgoing call that is accepted, talked,
 * gifted and settled in points and cash, and a call screen closed mid-call. They also cover an
 * incoming ring while a third caller is told busy, a double accept during a random call, refused
 * and cancelled calls, a missed call in the notification list, and callers short of points. call()
 * and ring() start a call in each direction, and each screen is built from the intent started()
 * returns for its class. Each outcome is checked by reading the server's store and CallApi rooms
 * directly, such as a user's busy flag and whether a room closed.
 */
package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.SERVER;
import static com.ixlefen.meeting.TestSupport.api;
import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static com.ixlefen.meeting.VideoPeer.signedIn;
import static com.ixlefen.meeting.VideoPeer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.VideoCallRecvActivity;
import com.ixlefen.meeting.activity.VideoCallSendActiviy;
import com.ixlefen.meeting.activity.VideoChatActivity;
import com.ixlefen.meeting.activity.VideoRandomActivity;
import com.ixlefen.meeting.data.VideoRoomInfo;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.xmpp.XmppPacket;
import com.ixlefen.meeting.xmpp.XmppPacket.PacketSubType;
import com.ixlefen.stub.CallApi;
import com.ixlefen.v02.R;
import com.peldanex.view.builder.AnimationController;
import com.peldanex.view.builder.ViewAnimationBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /**
     * Robolectric's MediaPlayer needs media info for any data source it is given, so every source
     * is answered with a default MediaInfo.
     */
    @Before
    public void ringtone() {
        // The device's ring sound, which the incoming call screen plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Opens the user's card on the main screen and presses its video button. */
    static VideoCallSendActiviy call(MainActivity main, VideoPeer to) throws Exception {
        // The card is shown as a dialog fragment under a tag, and executePendingTransactions
        // commits it so its view exists before its video button is clicked.
        UserProfileDialog.newInstance(main, to.info()).show(main.getSupportFragmentManager(), "card");
        main.getSupportFragmentManager().executePendingTransactions();
        click(main.getSupportFragmentManager().findFragmentByTag("card").getView().findViewById(R.id.btn_video_call));
        // The click starts the sending screen, which is built here from that intent.
        return Robolectric.buildActivity(VideoCallSendActiviy.class, started(VideoCallSendActiviy.class)).setup().get();
    }

    /** The peer asks the API for a room with the app's user and rings him over XMPP. */
    static JSONObject ring(VideoPeer from, MyApplication app) throws Exception {
        // The room comes from the API reply, and its id travels as the request packet's content.
        // The whole room is returned so tests can read its base and name.
        JSONObject room = api(from.device, "video/requestVideoChat", "uid", from.uid(), "from_uid", from.uid(),
                "to_uid", "" + app.myInfo.userId).getJSONObject("result_data");
        from.send(PacketSubType.PacketSubType_Video_Request, app.myInfo, room.getString("room_id"));
        return room;
    }

    @Test
    public void callIsAcceptedTalkedAndSettled() throws Exception {
        MainActivity main = signedIn("vc-a1", "Ken", 0, 5000);
        MyApplication app = (MyApplication) main.getApplication();
        VideoPeer b = new VideoPeer("vc-b1", "Yuna", 1);
        // The starting points, against which every later point figure is compared.
        int points = app.myInfo.point;

        VideoCallSendActiviy send = call(main, b);
        // The request's content is the room id, which B uses both to accept on the API and in the
        // accept packet.
        XmppPacket request = b.received(PacketSubType.PacketSubType_Video_Request);
        assertEquals(app.myInfo.userId, request.fromUser.userId);
        JSONObject room = api(b.device, "video/acceptVideoChat", "uid", b.uid(), "room_id", request.content).getJSONObject("result_data");
        b.send(PacketSubType.PacketSubType_Video_Accept, request.fromUser, request.content);
        // B's accept packet makes the sending screen start the chat screen with that room and then
        // finish.
        Intent callIntent = started(VideoChatActivity.class);
        assertEquals(request.content, "" + ((VideoRoomInfo) callIntent.getSerializableExtra("room_info")).roomId);
        assertTrue(send.isFinishing());

        ActivityController<VideoChatActivity> screen = Robolectric.buildActivity(VideoChatActivity.class, callIntent).setup();
        VideoChatActivity call = screen.get();
        // B joins the media room, and the server then marks the room started.
        b.talk(room.getString("room_base"), room.getString("room_name"));
        CallApi.Room served = SERVER.calls.rooms.get(room.getInt("room_id"));
        waitUntil("call started", () -> served.start > 0 && call.findViewById(R.id.ivGiftIcon).getVisibility() == View.VISIBLE);
        // The call limit is in seconds: each full 300 points buys 60 seconds, using integer
        // division, so 5000 points would give 16 × 60 = 960.
        assertEquals(points / 300 * 60, served.maxTime);

        // A gift of three minutes of call, once the free time (ten seconds on this server) is over.
        click(call.findViewById(R.id.ivGiftIcon));
        // The first gift is refused while free time remains, and the toast names 10 seconds.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        assertEquals(main.getString(R.string.gift_06, 10), ShadowToast.getTextOfLatestToast());
        // Clearing free time lets the second gift through.
        app.myInfo.freeTime = 0;
        click(call.findViewById(R.id.ivGiftIcon));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        // B receives the gift as "3#600", and the app deducts 900 points at once.
        assertEquals("3#600", b.received(PacketSubType.PacketSubType_Gift).content);
        assertEquals(points - 900, app.myInfo.point);

        // Hanging up settles the call: the server takes a further 300 points and the app's copy
        // agrees. B's cash becomes 600 from the gift plus 200 more.
        click(call.findViewById(R.id.button_disconnect));
        waitUntil("settled", call::isFinishing);
        assertEquals(points - 900 - 300, SERVER.store.user(app.myInfo.userId).point);
        assertEquals(app.myInfo.point, SERVER.store.user(app.myInfo.userId).point);
        assertEquals(600 + 200, b.user.cash);
        // The call ends fully only when B's media channel has closed and the server has cleared
        // this user's busy flag.
        waitUntil("B hears the hang-up", () -> b.media.channelClosed.getCount() == 0);
        assertEquals(0, SERVER.store.user(app.myInfo.userId).busy);
        // a headset plugged in after the hang-up has no call audio to route
        main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Running the looper delivers the broadcast to any receiver still registered, and this
        // must not throw.
        shadowOf(Looper.getMainLooper()).idle();

        // Once the screen is gone, its name label stops after the leg under way.
        screen.destroy();
        // Fifteen seconds let the label's current leg finish. Reading the same translation a
        // second later shows that no new leg started.
        View label = call.findViewById(R.id.tvNickname);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        float x = label.getTranslationX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(x, label.getTranslationX(), 0);
    }

    @Test
    public void callScreenClosedMidCallHangsUpAndSettles() throws Exception {
        MainActivity main = signedIn("vc-a6", "Dong", 0, 5000);
        MyApplication app = (MyApplication) main.getApplication();
        VideoPeer b = new VideoPeer("vc-b6", "Mina", 1);
        call(main, b);
        XmppPacket request = b.received(PacketSubType.PacketSubType_Video_Request);
        JSONObject room = api(b.device, "video/acceptVideoChat", "uid", b.uid(), "room_id", request.content).getJSONObject("result_data");
        b.send(PacketSubType.PacketSubType_Video_Accept, request.fromUser, request.content);
        ActivityController<VideoChatActivity> call = Robolectric.buildActivity(VideoChatActivity.class, started(VideoChatActivity.class)).setup();
        b.talk(room.getString("room_base"), room.getString("room_name"));
        CallApi.Room served = SERVER.calls.rooms.get(room.getInt("room_id"));
        waitUntil("call started", () -> served.start > 0);
        // An extra animation is started on the label so one is running while the screen is torn
        // down.
        ViewAnimationBuilder label = AnimationController.animate(call.get().findViewById(R.id.tvNickname)).translateX(0, 100);
        label.start();
        assertTrue(label.isStarted());

        // Pausing, stopping and destroying the screen mid-call must still hang up, so B's channel
        // closes and the server frees the line.
        call.pause().stop().destroy();
        waitUntil("B hears the hang-up", () -> b.media.channelClosed.getCount() == 0);
        waitUntil("settled", () -> SERVER.store.user(app.myInfo.userId).busy == 0);
    }

    @Test
    public void incomingCallRingsAndIsAcceptedWhileASecondCallerHearsBusy() throws Exception {
        MainActivity main = signedIn("vc-a2", "Min", 0, 0);
        MyApplication app = (MyApplication) main.getApplication();
        VideoPeer b = new VideoPeer("vc-b2", "Sora", 1);
        // B rings this user, and the app starts the receiving screen.
        JSONObject room = ring(b, app);

        VideoCallRecvActivity recv = Robolectric.buildActivity(VideoCallRecvActivity.class, started(VideoCallRecvActivity.class)).setup().get();
        // Ringing marks the line busy on the server.
        waitUntil("line busy", () -> SERVER.store.user(app.myInfo.userId).busy == 1);
        assertTrue(((TextView) recv.findViewById(R.id.txt_nickname)).getText().toString().contains("Sora"));

        VideoPeer c = new VideoPeer("vc-c2", "Hana", 1);
        // A second request during the ring is answered with a reject packet whose content is
        // "busy".
        c.send(PacketSubType.PacketSubType_Video_Request, app.myInfo, "0");
        assertEquals("busy", c.received(PacketSubType.PacketSubType_Video_Reject).content);

        // Accepting sends B the room id and starts the chat screen, with B as host and the room
        // name as description.
        click(recv.findViewById(R.id.btn_accept));
        assertEquals(room.getString("room_id"), b.received(PacketSubType.PacketSubType_Video_Accept).content);
        VideoRoomInfo accepted = (VideoRoomInfo) started(VideoChatActivity.class).getSerializableExtra("room_info");
        assertEquals(b.user.uid, accepted.host.userId);
        assertEquals(room.getString("room_name"), accepted.description);
        assertTrue(recv.isFinishing());
    }

    @Test
    public void acceptTappedTwiceWhileARandomCallRuns() throws Exception {
        MainActivity main = signedIn("vc-a6", "Nami", 1, 0);
        VideoRandomActivity.isActive = true; // as while a random call is on
        try {
            ring(new VideoPeer("vc-b6", "Taeo", 0), (MyApplication) main.getApplication());
            ActivityController<VideoCallRecvActivity> recv = Robolectric.buildActivity(VideoCallRecvActivity.class, started(VideoCallRecvActivity.class)).setup();
            // Accept is tapped twice during a random call. There are no assertions here: the test
            // passes if neither click nor the destroy throws.
            click(recv.get().findViewById(R.id.btn_accept));
            click(recv.get().findViewById(R.id.btn_accept));
            recv.destroy();
        } finally {
            VideoRandomActivity.isActive = false;
        }
    }

    @Test
    public void refusedOrCancelledCallIsClosedOnTheServer() throws Exception {
        MainActivity main = signedIn("vc-a3", "Jin", 0, 0);
        MyApplication app = (MyApplication) main.getApplication();
        VideoPeer b = new VideoPeer("vc-b3", "Ara", 1);

        VideoCallSendActiviy send = call(main, b);
        XmppPacket request = b.received(PacketSubType.PacketSubType_Video_Request);
        // Calling out already marks this user busy on the server.
        assertEquals(1, SERVER.store.user(app.myInfo.userId).busy);
        // B refuses, and the sending screen finishes with the video_05 toast. The server then
        // closes the room and frees the line.
        b.send(PacketSubType.PacketSubType_Video_Reject, request.fromUser, "refuse");
        waitUntil("refused", send::isFinishing);
        assertEquals(main.getString(R.string.video_05), ShadowToast.getTextOfLatestToast());
        CallApi.Room served = SERVER.calls.rooms.get(Integer.parseInt(request.content));
        waitUntil("room cancelled", () -> served.closed && SERVER.store.user(app.myInfo.userId).busy == 0);

        // A calls again and hangs up before an answer.
        b.inbox.clear();
        // Clearing B's inbox first means received reads the new request, not the old one.
        VideoCallSendActiviy again = call(main, b);
        CallApi.Room second = SERVER.calls.rooms.get(Integer.parseInt(b.received(PacketSubType.PacketSubType_Video_Request).content));
        // Pressing the call button again on the sending screen hangs up. The screen finishes at
        // once, and B receives a cancel packet.
        click(again.findViewById(R.id.btn_video_call));
        assertTrue(again.isFinishing());
        b.received(PacketSubType.PacketSubType_Video_Request_Cancel);
        waitUntil("room cancelled", () -> second.closed && SERVER.store.user(app.myInfo.userId).busy == 0);
        MyApplication.callCancelTime = 0; // the hang-up holds new calls back for 3 s: not for the next test
    }

    @Test
    public void missedCallShowsInTheListUntilRead() throws Exception {
        MainActivity main = signedIn("vc-a4", "Woo", 0, 0);
        MyApplication app = (MyApplication) main.getApplication();
        VideoPeer b = new VideoPeer("vc-b4", "Yuri", 1);
        ring(b, app);
        ActivityController<VideoCallRecvActivity> recv = Robolectric.buildActivity(VideoCallRecvActivity.class, started(VideoCallRecvActivity.class)).setup();
        // The ring's time is kept so the test can find when that ring's reject timer falls due.
        long rung = SystemClock.uptimeMillis();
        // B cancels before any answer, so the receiving screen finishes and the call counts as
        // missed.
        b.send(PacketSubType.PacketSubType_Video_Request_Cancel, app.myInfo, "");
        waitUntil("caller hung up", recv.get()::isFinishing);
        recv.destroy();

        // The notification list shows one row, prefixed "Yuri(" and with a new badge.
        click(main.findViewById(R.id.btNotifications));
        waitUntil("missed call", () -> main.findViewById(R.id.rvVideoNotify) != null
                && ((RecyclerView) main.findViewById(R.id.rvVideoNotify)).getChildCount() == 1);
        RecyclerView list = main.findViewById(R.id.rvVideoNotify);
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.tvNickname)).getText().toString().startsWith("Yuri("));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvNewBadge).getVisibility());
        // Clicking the row marks it read. The unread count is 0 at once, and the badge is gone
        // once the list refreshes.
        click(row);
        assertEquals(0, app.sessionManager.countUnreadVCalls());
        waitUntil("read", () -> list.getChildAt(0).findViewById(R.id.tvNewBadge).getVisibility() == View.GONE);

        // The hung-up ring's time limit does not end a newer call.
        waitUntil("line free", () -> SERVER.store.user(app.myInfo.userId).busy == 0);
        // A new ring only after the line is free again.
        ring(b, app);
        Robolectric.buildActivity(VideoCallRecvActivity.class, started(VideoCallRecvActivity.class)).setup();
        // Idles up to exactly rejectTime seconds after the first ring, when its timer would fire.
        // For example, with 30 seconds and 5 already gone, it idles 25. The newer call must still
        // be in progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(rung + app.myInfo.rejectTime * 1000L - SystemClock.uptimeMillis()));
        assertTrue(app.xmppConnection.inCall);
    }

    @Test
    public void manShortOfPointsIsToldTheCostWhenCallingAndWhenAnswering() throws Exception {
        MainActivity main = signedIn("vc-a5", "Seok", 0, -1000);
        MyApplication app = (MyApplication) main.getApplication();
        VideoPeer b = new VideoPeer("vc-b5", "Eun", 1);
        // Both refusals show this toast with a cost of 300.
        String cost = main.getString(R.string.video_06, 300);

        // Calling out is refused: the sending screen finishes with the cost toast and the server
        // never marks the line busy.
        VideoCallSendActiviy send = call(main, b);
        waitUntil("refused", send::isFinishing);
        assertEquals(cost, ShadowToast.getTextOfLatestToast());
        assertEquals(0, SERVER.store.user(app.myInfo.userId).busy);

        ring(b, app);
        VideoCallRecvActivity recv = Robolectric.buildActivity(VideoCallRecvActivity.class, started(VideoCallRecvActivity.class)).setup().get();
        // Answering is refused the same way, and the app never enters a call.
        click(recv.findViewById(R.id.btn_accept));
        waitUntil("refused", recv::isFinishing);
        assertEquals(cost, ShadowToast.getTextOfLatestToast());
        assertFalse(app.xmppConnection.inCall);
    }
}
