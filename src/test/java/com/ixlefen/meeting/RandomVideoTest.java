/*
 * Tests random video matching between the app user and a VideoPeer, a second party that the test
 * drives through the server API and XMPP packets. search opens the search screen from the live
 * tab's button and starts a search on a chosen page, while searchAs makes the peer search through
 * random/searchRoom. Whoever searches first creates a room and becomes its host; the second joins,
 * sends a request packet with the room id and gets an accept back. The tests follow this into the
 * call activity, gifts and the settlement of points and cash, and also cover cancelling a search
 * and the charge prompt shown to a man with no points.
 */
package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.SERVER;
import static com.ixlefen.meeting.TestSupport.api;
import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static com.ixlefen.meeting.VideoPeer.signedIn;
import static com.ixlefen.meeting.VideoPeer.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.VideoRandomActivity;
import com.ixlefen.meeting.activity.VideoRandomSearchActivity;
import com.ixlefen.meeting.data.VideoRoomInfo;
import com.ixlefen.meeting.fragment.ChargeFragment;
import com.ixlefen.meeting.xmpp.XmppPacket;
import com.ixlefen.meeting.xmpp.XmppPacket.PacketSubType;
import com.ixlefen.stub.CallApi;
import com.ixlefen.v02.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RandomVideoTest {

    /** Opens the search from the live tab's button and starts it on the page of the wanted sex (0 all, 1 men, 2 women). */
    static VideoRandomSearchActivity search(MainActivity main, int page) {
        // The button starts the search screen; started returns the intent recorded for that class,
        // and the activity is built from it.
        click(main.findViewById(R.id.fab));
        VideoRandomSearchActivity search = Robolectric.buildActivity(VideoRandomSearchActivity.class,
                started(VideoRandomSearchActivity.class)).setup().get();
        ((ViewPager) search.findViewById(R.id.pager)).setCurrentItem(page, false);
        // The page is switched without animation just before starting, so the search uses that
        // page's sex.
        click(search.findViewById(R.id.btStartSearch));
        return search;
    }

    static JSONObject searchAs(VideoPeer peer, int favSex) throws Exception {
        // result_data carries the room's id, join_uid, room_base, room_name and create_user;
        // join_uid is 0 while no one has joined.
        return api(peer.device, "random/searchRoom", "uid", peer.uid(), "fav_sex", "" + favSex).getJSONObject("result_data");
    }

    @Test
    public void guestIsMatchedWithAWaitingHostTalksAndPays() throws Exception {
        MainActivity main = signedIn("rv-a1", "Tae", 0, 0);
        MyApplication app = (MyApplication) main.getApplication();
        // Points before the call, so the settlement can be checked as a difference.
        int points = app.myInfo.point;
        VideoPeer b = new VideoPeer("rv-b1", "Nari", 1);
        JSONObject hosted = searchAs(b, 0);
        // With no one waiting, the peer's search creates its own room: join_uid 0 means it has no
        // guest yet.
        assertEquals(0, hosted.getInt("join_uid"));

        search(main, 2);
        // Searching for women finds the peer's room, and the app sends the host a request packet
        // whose content is the room id.
        XmppPacket request = b.received(PacketSubType.PacketSubType_RandomVideo_Request);
        assertEquals(hosted.getString("id"), request.content);
        // The host accepts by answering the request's sender with the same room id, which makes
        // the app start the call.
        b.send(PacketSubType.PacketSubType_RandomVideo_Accept, request.fromUser, request.content);
        android.content.Intent callIntent = started(VideoRandomActivity.class);
        // The peer is the room's host in room_info, so the app user is the guest.
        assertEquals(b.user.uid, ((VideoRoomInfo) callIntent.getSerializableExtra("room_info")).host.userId);

        VideoRandomActivity call = Robolectric.buildActivity(VideoRandomActivity.class, callIntent).setup().get();
        // isActive is a static flag set while the call screen lives; it is checked again at the
        // end to be cleared.
        assertTrue(VideoRandomActivity.isActive);
        // The peer joins the media room the server named, and the server's room gets a start time
        // once the call begins.
        b.talk(hosted.getString("room_base"), hosted.getString("room_name"));
        CallApi.Room served = SERVER.calls.rooms.get(hosted.getInt("id"));
        waitUntil("call started", () -> served.start > 0);

        // In a random call a woman can send a gift too.
        JSONObject gift = api(b.device, "random/sendGift", "uid", b.uid(), "from_uid", b.uid(), "to_uid", "" + app.myInfo.userId,
                "room_id", hosted.getString("id"), "box", "3").getJSONObject("result_data");
        // Gift content without a "#count" part is dropped, so only the next packet may change
        // cash.
        b.send(PacketSubType.PacketSubType_Gift, app.myInfo, "3"); // no count: dropped
        b.send(PacketSubType.PacketSubType_Gift, app.myInfo, "3#" + gift.getInt("gift_cash"));
        // Cash reaching 600 shows the well-formed gift was applied.
        waitUntil("gift received", () -> app.myInfo.cash == 600);
        assertEquals(main.getString(R.string.gift_08), ShadowToast.getTextOfLatestToast());

        click(call.findViewById(R.id.button_disconnect));
        // Settlement is done when the screen is finishing and the static flag has been cleared.
        waitUntil("settled", () -> call.isFinishing() && !VideoRandomActivity.isActive);
        // The guest pays 300 points for the call, and the server and the app agree on the new
        // balance.
        assertEquals(points - 300, SERVER.store.user(app.myInfo.userId).point);
        assertEquals(points - 300, app.myInfo.point);
        assertEquals(600, app.myInfo.cash);
        // The host peer's points drop from 1000 to 100 and it holds 200 cash after the gift and
        // the call.
        assertEquals(1000 - 900, b.user.point);
        assertEquals(200, b.user.cash);
    }

    @Test
    public void hostAcceptsTheGuestWhoAsks() throws Exception {
        MainActivity main = signedIn("rv-a2", "Hyun", 0, 0);
        VideoRandomSearchActivity search = search(main, 0);
        // Waits for the search timer to read "02", so the peer's search below finds the app user's
        // room already waiting.
        waitUntil("waiting", () -> "02".equals(((TextView) search.findViewById(R.id.tvTime)).getText().toString()));

        VideoPeer b = new VideoPeer("rv-b2", "Bora", 1);
        JSONObject joined = searchAs(b, 0);
        // This time the peer joins: join_uid is the peer and create_user is the app user.
        assertEquals(b.user.uid, joined.getInt("join_uid"));
        assertEquals(((MyApplication) main.getApplication()).myInfo.userId, joined.getJSONObject("create_user").getInt("uid"));
        b.send(PacketSubType.PacketSubType_RandomVideo_Request, ((MyApplication) main.getApplication()).myInfo, joined.getString("id"));
        // As host, the app accepts the guest's request with the same room id.
        assertEquals(joined.getString("id"), b.received(PacketSubType.PacketSubType_RandomVideo_Accept).content);
        // The call starts with the peer as the guest.
        assertEquals(b.user.uid, ((VideoRoomInfo) started(VideoRandomActivity.class).getSerializableExtra("room_info")).guest.userId);
    }

    @Test
    public void cancelLeavesTheQueueAndAManWithoutPointsIsAskedToCharge() throws Exception {
        MainActivity main = signedIn("rv-a3", "Dong", 0, 0);
        MyApplication app = (MyApplication) main.getApplication();
        VideoRandomSearchActivity search = search(main, 0);
        // Cancelling is only possible once the matching view shows.
        waitUntil("waiting", () -> search.findViewById(R.id.llMatching).isShown());
        click(search.findViewById(R.id.btCancelMatching));
        assertTrue(search.isFinishing());
        // Leaving is asynchronous; the wait ends when the server has no open room hosted by the
        // app user.
        waitUntil("left", () -> SERVER.calls.rooms.values().stream().noneMatch(r -> r.host == app.myInfo.userId && !r.closed));

        VideoPeer b = new VideoPeer("rv-b3", "Chul", 0);
        JSONObject own = searchAs(b, -1);
        // The peer gets its own empty room instead of joining one left behind by the app user.
        assertEquals(0, own.getInt("join_uid"));
        // The peer's room is closed so later searches cannot match it.
        api(b.device, "random/leaveRoom", "uid", b.uid(), "room_id", own.getString("id"));

        // Takes away all of the user's points on the server, leaving a balance of 0.
        SERVER.store.credit(SERVER.store.user(app.myInfo.userId), 0, -app.myInfo.point, "Test", "spent");
        VideoRandomSearchActivity poor = search(main, 0);
        // Waits for a showing dialog that contains tvMsg, the charge prompt, since another dialog
        // could be the latest.
        waitUntil("charge dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null);
        // The prompt names 300 points, the same amount the first test's call cost.
        assertEquals(main.getString(R.string.video_06, 300),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        assertTrue(poor.isFinishing());
        // Confirming closes the search and switches the main screen to the charge tab.
        waitUntil("charge tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ChargeFragment);
    }
}
