/*
 * Robolectric tests that drive the app's chat screens against a live XMPP server and the stub
 * backend reached through TestSupport. Each test signs in a local user, registers peers on SERVER,
 * and for peers that must talk opens real XMPP sessions with peer(). Every message body those
 * sessions receive is parsed into the shared inbox, which received() polls. send() forges packets
 * in the app's own format to exercise the inbound path. Delivery is asynchronous, so checks of
 * app.sessionManager storage and views go through waitUntil polling, and peer connections are
 * closed at the end of each test.
 */
package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.SERVER;
import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.signIn;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.MessageItemActivity;
import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.xmpp.XmppPacket;
import com.ixlefen.meeting.xmpp.XmppPacket.PacketSubType;
import com.ixlefen.meeting.xmpp.XmppPacket.PacketType;
import com.ixlefen.stub.Store;
import com.ixlefen.v02.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Smack's listener thread adds to this list while the test thread reads it, hence a concurrent
     * list. Arrival order gives the 1-based index that received() uses, and the count runs across
     * a whole test.
     */
    private final List<XmppPacket> inbox = new CopyOnWriteArrayList<>();

    /** Another user's app on the XMPP server; what it receives goes to the inbox. */
    private XMPPTCPConnection peer(Store.User user) throws Exception {
        // The host comes from the xmpp.host system property. SecurityMode.required makes connect
        // fail unless the channel is secured.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("xmpp.server.example").setHost(System.getProperty("xmpp.host")).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        // Only Message stanzas with a non-null body pass the filter, so presence and empty
        // messages never reach XmppPacket.parse.
        c.addAsyncStanzaListener(p -> inbox.add(XmppPacket.parse(((Message) p).getBody())),
                p -> p instanceof Message && ((Message) p).getBody() != null);
        c.connect();
        // Logs in with the user's uid as username and deviceId as password.
        c.login(String.valueOf(user.uid), user.deviceId);
        return c;
    }

    /**
     * Builds UserInfo from the same JSON the stub store serves for that user, so packet endpoints
     * carry the fields the app would see.
     */
    static UserInfo info(Store.User user) throws Exception {
        UserInfo u = new UserInfo();
        u.updateFromJson(Store.userJson(user));
        return u;
    }

    /** Sends a packet as XmppEndPoint does: a text message, or the given control packet. */
    private static void send(XMPPTCPConnection c, Store.User from, Store.User to, String text, PacketSubType... control) throws Exception {
        // The recipient is addressed as its uid at the service name, as a chat message.
        Message m = new Message(to.uid + "@xmpp.server.example", Message.Type.chat);
        // The varargs act as an optional argument: with a subtype, the packet becomes
        // PacketType_Control and only control[0] is used; without one, it is a text message. For
        // example, send(c, a, b, "", DeleteMessage) yields Control/DeleteMessage with empty
        // content. The sender comes from the from argument, not from the connection, so one
        // connection can claim another user as sender.
        m.setBody(new XmppPacket(control.length > 0 ? PacketType.PacketType_Control : PacketType.PacketType_Message,
                control.length > 0 ? control[0] : PacketSubType.PacketSubType_Message_Text, info(from), info(to), text).toJsonString());
        c.sendStanza(m);
    }

    private static MessageItemActivity openChat(Store.User with) throws Exception {
        // The peer's UserInfo travels in the "user_info" extra; setup() takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(MessageItemActivity.class, new Intent().putExtra("user_info", info(with))).setup().get();
    }

    private static void menu(MessageItemActivity chat, int button) {
        shadowOf(chat).clickMenuItem(R.id.action_chat_menu);
        // Idling the main looper lets the menu's popup build its views before the button inside it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        click(chat.findViewById(button));
    }

    /** The n-th packet the peer received, once it is there. */
    private XmppPacket received(int n) {
        // Blocks until at least n packets have arrived; received(1) is the first packet of the
        // whole test.
        waitUntil("packet " + n, () -> inbox.size() >= n);
        return inbox.get(n - 1);
    }

    @Test
    public void twoUsersChatBothWaysFromTheListAndTheConversation() throws Exception {
        Store.User ana = signIn("chat-ana", "Ana", 1);
        Store.User ben = SERVER.register("chat-ben", "Ben", 0);
        XMPPTCPConnection benApp = peer(ben);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApplication app = (MyApplication) main.getApplication();

        UserInfo benInfo = info(ben);
        send(benApp, ben, ana, "Hi Ana");
        // The second message is sent only after the first is stored, which fixes their order in
        // storage and in the list.
        waitUntil("Ben's first message", () -> app.sessionManager.queryMessages(benInfo).size() == 1);
        send(benApp, ben, ana, "Are you there?");
        waitUntil("Ben's second message", () -> app.sessionManager.queryMessages(benInfo).size() == 2);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Notification id 1 carries the second message's text, so the later message replaces the
        // earlier one in that notification.
        assertEquals("Are you there?", shadowOf(shadowOf(nm).getNotification(1)).getContentText());

        click(main.findViewById(R.id.btTabMessage));
        RecyclerView list = main.findViewById(R.id.list);
        // Polls until exactly one row exists and its status text equals message_list_05, because
        // the row's status is filled in asynchronously.
        waitUntil("Ben online in the list", () -> list.getChildCount() == 1
                && app.getString(R.string.message_list_05).equals(((TextView) list.getChildAt(0).findViewById(R.id.tvStatus)).getText().toString()));
        // Two unread messages from the peer give the badge "2".
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.tvUnreadCount)).getText().toString());

        click(list.getChildAt(0));
        // Robolectric records the started intent but launches nothing, so the chat screen is built
        // from that intent.
        MessageItemActivity chat = Robolectric.buildActivity(MessageItemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView messages = chat.findViewById(R.id.lvMessages);
        // The second message sits at index 2, not 1: the adapter holds one more item ahead of the
        // two messages. After one local send the count is 4, as checked below.
        assertEquals("Are you there?", ((MessageInfo) messages.getAdapter().getItem(2)).body);

        ((EditText) chat.findViewById(R.id.etMessage)).setText("Yes, hello Ben");
        click(chat.findViewById(R.id.btSend));
        assertEquals("Yes, hello Ben", received(1).content);
        // The outgoing packet names the local user as sender.
        assertEquals(ana.uid, received(1).fromUser.userId);
        assertEquals(4, messages.getAdapter().getCount());

        click(chat.findViewById(R.id.btEmoticon));
        waitUntil("the emoticons", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).performItemClick(null, 1, 1);
        assertEquals(PacketSubType.PacketSubType_Message_Emoticon, received(2).subType);
        // The sent emoticon content and the locally stored body are the same value, at adapter
        // index 4 after the earlier four items.
        assertEquals(received(2).content, ((MessageInfo) messages.getAdapter().getItem(4)).body);

        File photo = File.createTempFile("chat", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Three arbitrary bytes are enough; the resulting packet's content is a URL under the
        // server's uploads/ path, so the file is uploaded before the packet goes out.
        chat.onImageSelected(photo.getPath()); // what ImagePicker hands back after the crop
        XmppPacket image = received(3);
        assertEquals(PacketSubType.PacketSubType_Message_Image, image.subType);
        assertTrue(image.content.startsWith(SERVER.baseUrl() + "uploads/"));

        // A woman asks a man for a call by text from his card.
        menu(chat, R.id.btVideoCall);
        // The video-call menu item shows the profile card as a fragment; it is found by type among
        // the activity's fragments.
        UserProfileDialog card = (UserProfileDialog) chat.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserProfileDialog).findFirst().get();
        click(card.getView().findViewById(R.id.btn_video_call));
        // The text the peer receives (video_17) differs from the body stored locally (video_03).
        assertEquals(app.getString(R.string.video_17), received(4).content);
        List<MessageInfo> stored = app.sessionManager.queryMessages(benInfo);
        assertEquals(app.getString(R.string.video_03), stored.get(stored.size() - 1).body);
        benApp.disconnect();
    }

    @Test
    public void blockedUsersAreDroppedAndAPeerCanWipeTheConversation() throws Exception {
        Store.User ana = signIn("block-ana", "Ana", 1);
        Store.User ben = SERVER.register("block-ben", "Ben", 0);
        Store.User cara = SERVER.register("block-cara", "Cara", 1);
        XMPPTCPConnection benApp = peer(ben), caraApp = peer(cara);
        MyApplication app = (MyApplication) Robolectric.buildActivity(MainActivity.class).setup().get().getApplication();
        UserInfo benInfo = info(ben), caraInfo = info(cara);

        send(benApp, ben, ana, "Hello");
        waitUntil("Ben's message", () -> app.sessionManager.queryMessages(benInfo).size() == 1);
        // The sender field claims the peer, but the packet comes over the other connection.
        // Because that connection then sends "Hi", waiting for "Hi" to be stored implies the
        // forged delete was processed first, and the peer's message must still be there.
        send(caraApp, ben, ana, "", PacketSubType.PacketSubType_Control_DeleteMessage); // Cara's, claiming Ben's name
        send(caraApp, cara, ana, "Hi");
        waitUntil("Cara's message", () -> app.sessionManager.queryMessages(caraInfo).size() == 1);
        assertEquals(1, app.sessionManager.queryMessages(benInfo).size());
        send(benApp, ben, ana, "", PacketSubType.PacketSubType_Control_DeleteMessage);
        // The same delete from the genuine sender's connection empties the stored conversation.
        waitUntil("the wiped chat", () -> app.sessionManager.queryMessages(benInfo).isEmpty());

        menu(openChat(ben), R.id.btUserBlock);
        assertEquals(app.getString(R.string.chat_user_blocked), ShadowToast.getTextOfLatestToast());
        send(benApp, ben, ana, "Spam");
        send(caraApp, cara, ana, "Hi again");
        // The other user's message arriving shows delivery still works while the blocked user's
        // message is pending.
        waitUntil("Cara's message", () -> app.sessionManager.queryMessages(caraInfo).size() == 2);
        long end = System.currentTimeMillis() + 500;
        // waitUntil serves as a 500 ms sleep, giving the blocked user's packet time to be stored
        // had it been accepted.
        waitUntil("Ben's packet, had it come", () -> System.currentTimeMillis() > end);
        assertEquals(0, app.sessionManager.queryMessages(benInfo).size());
        benApp.disconnect();
        caraApp.disconnect();
    }

    @Test
    public void aPacketOfAKindThisAppDoesNotKnowIsDropped() {
        // A packet type outside the known types makes parse return null.
        assertNull(XmppPacket.parse("{\"type\":9,\"subtype\":0,\"from_user\":{},\"to_user\":{},\"content\":\"\"}"));
    }

    @Test
    public void theCardStaysOpenWhenTheChatIsRecreated() throws Exception {
        signIn("card-ana", "Ana", 1);
        ActivityController<MessageItemActivity> chat = Robolectric.buildActivity(MessageItemActivity.class,
                new Intent().putExtra("user_info", info(SERVER.register("card-ben", "Ben", 0)))).setup();
        menu(chat.get(), R.id.btVideoCall);
        // After recreation, the latest dialog must be the card shown again for the same peer, with
        // its nickname.
        chat.recreate();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Ben", ((TextView) card.findViewById(R.id.txt_nickname)).getText().toString());
    }

    @Test
    public void aNoteCostsPointsAndFailsWhenShort() throws Exception {
        Store.User ana = signIn("note-ana", "Ana", 0);
        Store.User ben = SERVER.register("note-ben", "Ben", 1);
        MessageItemActivity chat = openChat(ben);
        MyApplication app = (MyApplication) chat.getApplication();

        menu(chat, R.id.btMsgSend);
        Dialog note = ShadowDialog.getLatestDialog();
        // The dialog states the 100-point cost and the user's current balance of 1,000.
        assertEquals("Sending a note costs 100 points. (You have 1,000 points)", ((TextView) note.findViewById(R.id.tvPoint)).getText().toString());
        ((EditText) note.findViewById(R.id.etNote)).setText("Nice to meet you");
        click(note.findViewById(R.id.btSend));
        waitUntil("the note sent", () -> !note.isShowing());
        // The stub store's record and the app's cached myInfo both drop by 100, from 1000 to 900.
        assertEquals(900, ana.point);
        assertEquals(900, app.myInfo.point);
        // The last push in the stub store goes to the peer and carries the note text.
        Store.Push push = SERVER.store.pushes.get(SERVER.store.pushes.size() - 1);
        assertEquals(ben.uid, push.uid);
        assertEquals("Nice to meet you", push.data.get("message"));
        ListView messages = chat.findViewById(R.id.lvMessages);
        // The note is also shown in the chat, at adapter index 1.
        assertEquals("Nice to meet you", ((MessageInfo) messages.getAdapter().getItem(1)).body);

        // The balance is lowered directly in the stub store, below the 100-point cost.
        ana.point = 50;
        menu(chat, R.id.btMsgSend);
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.etNote)).setText("Hello again");
        click(again.findViewById(R.id.btSend));
        // Waits for a dialog other than the note dialog that has tvMsg, meaning the
        // insufficient-points message replaced it. video_06 is formatted with the cost of 100, and
        // the balance stays at 50.
        waitUntil("not enough points", () -> ShadowDialog.getLatestDialog() != again && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null);
        assertEquals(String.format(app.getString(R.string.video_06), 100), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());
        assertEquals(50, ana.point);
    }

    @Test
    public void readAllAndDeleteAllFromTheMessageTab() throws Exception {
        signIn("list-ana", "Ana", 1);
        UserInfo ben = info(SERVER.register("list-ben", "Ben", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApplication app = (MyApplication) main.getApplication();
        // Seeds the conversation straight into local storage, with no server traffic, for two
        // messages from one user.
        app.sessionManager.saveUser(ben);
        app.sessionManager.insertMessage(ben, 0, false, "One", 1);
        app.sessionManager.insertMessage(ben, 0, false, "Two", 1);
        click(main.findViewById(R.id.btTabMessage));
        // the tab's view made again for the same fragment (as on a return from the back stack)
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        // Detaching and reattaching the same fragment rebuilds its view, so the list must be
        // looked up afterwards to get the new RecyclerView.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        RecyclerView list = main.findViewById(R.id.list);
        waitUntil("the row", () -> list.getChildCount() == 1);

        click(main.findViewById(R.id.btReadAll));
        // Each bulk action asks for confirmation; btOk in the latest dialog confirms it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        assertEquals(0, app.sessionManager.countUnreadMessages());
        // With no unread messages left, the row hides its unread badge rather than showing zero.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tvUnreadCount).getVisibility());

        click(main.findViewById(R.id.btDeleteAll));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
        assertEquals(0, app.sessionManager.queryMessages(ben).size());
        // Deleting clears storage at once, but the list empties asynchronously, hence the wait.
        waitUntil("the empty list", () -> list.getChildCount() == 0);
    }
}
