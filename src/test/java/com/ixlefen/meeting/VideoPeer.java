package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.SERVER;
import static com.ixlefen.meeting.TestSupport.signIn;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.xmpp.XmppPacket;
import com.ixlefen.meeting.xmpp.XmppPacket.PacketSubType;
import com.ixlefen.stub.Store;

import org.bradarex.apprtc.SignalingTest;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The other user of a call, played by the test: an account, an XMPP session and, in a call, a media side. */
final class VideoPeer {
    /**
     * Sent as the XMPP resource and as the password, so each device is one login of its own
     * account.
     */
    final String device;
    final Store.User user;
    final XMPPTCPConnection xmpp;
    final List<XmppPacket> inbox = new CopyOnWriteArrayList<>();
    SignalingTest.Side media;

    /**
     * Registers the account on the test server, then logs into XMPP with the uid as user name; a
     * failed connect or login throws out of the constructor.
     */
    VideoPeer(String device, String nickname, int sex) throws Exception {
        this.device = device;
        user = SERVER.register(device, nickname, sex);
        xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("xmpp.server.example")
                .setHost(System.getProperty("xmpp.host")).setResource(device)
                .setUsernameAndPassword(String.valueOf(user.uid), device).build());
        // Added before connect and login so nothing the app sends early is lost. Smack calls it on
        // its own thread, hence the copy-on-write inbox. The filter lets only Message stanzas
        // through, so the cast holds.
        xmpp.addAsyncStanzaListener(p -> inbox.add(XmppPacket.parse(((Message) p).getBody())), new PacketTypeFilter(Message.class));
        xmpp.connect().login();
    }

    String uid() {
        return String.valueOf(user.uid);
    }

    UserInfo info() throws Exception {
        UserInfo u = new UserInfo();
        u.updateFromJson(Store.userJson(user));
        return u;
    }

    /** Waits for the app's packet of this kind. */
    XmppPacket received(PacketSubType kind) {
        waitUntil(kind.name(), () -> inbox.stream().anyMatch(p -> p.subType == kind));
        // Gives the first packet of this kind, not the latest, so later calls return the same one.
        return inbox.stream().filter(p -> p.subType == kind).findFirst().get();
    }

    void send(PacketSubType kind, UserInfo to, String content) throws Exception {
        // A gift is its own type, any subtype whose name contains "Random" is a random-video
        // packet, and every other subtype is a video packet.
        XmppPacket.PacketType type = kind == PacketSubType.PacketSubType_Gift ? XmppPacket.PacketType.PacketType_Gift
                : kind.name().contains("Random") ? XmppPacket.PacketType.PacketType_RandomVideo : XmppPacket.PacketType.PacketType_Video;
        // The domain must match the service name the connection was built with.
        Message msg = new Message(to.userId + "@xmpp.server.example", Message.Type.chat);
        msg.setBody(new XmppPacket(type, kind, info(), to, content).toJsonString());
        xmpp.sendStanza(msg);
    }

    /** The media side joins the room the API handed out and waits to be connected. */
    void talk(String roomBase, String roomName) {
        media = new SignalingTest.Side(RuntimeEnvironment.getApplication(), roomBase, roomName);
        waitUntil("media connected", () -> media.connected.getCount() == 0);
    }

    /** Signs a user in with extra points, opens the main screen and waits for check-in and XMPP. */
    static MainActivity signedIn(String device, String nickname, int sex, int extraPoints) {
        // The call screens' name labels scroll without end: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Store.User me = signIn(device, nickname, sex);
        SERVER.store.credit(me, 0, extraPoints, "Test", "points");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApplication app = (MyApplication) main.getApplication();
        // The app's balance equals the server's only once check-in has read the credit above.
        waitUntil("check-in and XMPP", () -> app.myInfo.point == me.point && app.xmppConnection.isConnected());
        return main;
    }

    /** Waits until the app starts this screen and returns its intent. */
    static Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> {
            // Drains every started activity and keeps the last match. Other screens are consumed
            // and lost to later calls.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
