/*
 * Owns one XMPP TCP connection for the app's signed-in user and turns its chat stanzas into app
 * events and back. Outgoing calls wrap an XmppPacket as JSON in a chat message body addressed to
 * the peer's user-id JID. Incoming bodies are parsed and checked against the stanza's sender, and
 * dispatchPacket posts the work by packet type onto the Handler thread, where listeners, the local
 * database and activity launches run. The endpoint registers itself as chat and control listener,
 * so received messages are stored and notified. startLogin must run for the connection to open;
 * the connected callback then logs in with the stored credentials and enables pinging and
 * reconnection.
 */
package com.ixlefen.meeting.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.VideoCallRecvActivity;
import com.ixlefen.meeting.activity.VideoRandomActivity;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.database.DatabaseHelper;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.v02.R;

import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.util.XmppStringUtils;

public class XmppEndPoint implements ControlListener, ChatListener, XmppCallback {

    private String serverName;
    private XMPPTCPConnectionConfiguration config;
    private XMPPTCPConnection connection;
    /**
     * Credentials kept for the connection callbacks: login() sets them before connect(), and both
     * connected() and reconnectionSuccessful() log in with them.
     */
    private String loginName, loginPassword;
    private MyApplication app;
    /**
     * Bound to the Looper of the thread that builds this endpoint, so that thread must have a
     * Looper; every dispatched packet is handled there.
     */
    private Handler handler;
    /**
     * Iterated on the handler thread during dispatch; adding or removing a listener from inside
     * one of its own callbacks can make the for-each throw ConcurrentModificationException.
     */
    private ArrayList<ChatListener> chatListeners = new ArrayList<>();
    private ArrayList<ControlListener> controlListeners = new ArrayList<>();
    private VideoListener videoListener;
    private RandomVideoListener randomVideoListener;
    private GiftListener giftListener;
    private XmppCallback callback;
    /**
     * Random-match state: set by setRandomState, cleared after a successful startLogin attempt,
     * and read when a chat message arrives to decide whether it is stored as already read.
     */
    private boolean randomMode;
    private UserInfo randomUser;

    /**
     * Set by callers while a call is in progress; while it is true, dispatch refuses incoming
     * video requests and random-video requests and accepts.
     */
    public boolean inCall = false;

    /**
     * Builds the configuration and connection but does not connect; startLogin does that. The
     * system properties xmpp.host and xmpp.port override the host, which otherwise is serverName,
     * and the port argument. TLS is required, and connecting may take up to 60 seconds.
     */
    public XmppEndPoint(Context ctx, String serverName, int port) {
        this.app = (MyApplication) ctx.getApplicationContext();
        this.serverName = serverName;

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        builder.setServiceName(serverName);
        builder.setHost(System.getProperty("xmpp.host", serverName));
        builder.setPort(Integer.getInteger("xmpp.port", port));
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        builder.setConnectTimeout(60000);
        this.config = builder.build();

        this.handler = new Handler();
        initConnection();

        // Registered first, so the endpoint's own storage and notification handlers run before any
        // listener added later for the same packet.
        addChatListener(this);
        addControlListener(this);
        setCallback(this);
    }

    public void addControlListener(ControlListener listener) {
        controlListeners.add(listener);
    }

    public void removeControlListener(ControlListener listener) {
        controlListeners.remove(listener);
    }

    public void addChatListener(ChatListener listener) {
        chatListeners.add(listener);
    }

    public void removeChatListener(ChatListener listener) {
        chatListeners.remove(listener);
    }

    public void setGiftListener(GiftListener listener) {
        this.giftListener = listener;
    }

    public void setRandomVideoListener(RandomVideoListener listener) {
        this.randomVideoListener = listener;
    }

    public void setCallback(XmppCallback callback) {
        this.callback = callback;
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    /**
     * Marks whether a random match is active and with whom; chat messages from that user are then
     * stored as read and raise no notification.
     */
    public void setRandomState(boolean randomMode, UserInfo user) {
        this.randomMode = randomMode;
        this.randomUser = user;
    }
    public boolean isRandomMode() { return randomMode; }
    public UserInfo getRandomUser() { return randomUser; }

    // If return true, the connection is establised.
    public boolean isConnected() {
        return (connection != null && connection.isConnected());
    }

    /**
     * Runs on a new thread so the blocking connect stays off the caller's thread. It tries login
     * up to three times, 3 seconds apart, using the user id as name and the device id or serial as
     * password. It returns at once with no result, and only logs when no user is logged in to the
     * app.
     */
    public void startLogin() {
        if (app != null && app.myInfo != null && app.myInfo.isLoggedIn()) {
            new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < 3; i++) {
                        if (login(String.valueOf(app.myInfo.userId), AppUtils.getDeviceIdOrSerial(app))) {
                            // A fresh session starts outside any random match.
                            setRandomState(false, null);
                            return;
                        }
                        try { Thread.sleep(3000); } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                }
            }.start();
        } else {
            Log.i("XmppEndPoint", "start() : 등록된 유저정보가 없습니다.");
        }
    }

    /**
     * Returns true without connecting when there is no connection or it is already connected.
     * Otherwise the credentials are stored first because the connected() callback reads them to
     * log in. The result is whether the connection reports itself authenticated once connect()
     * returns, and any exception counts as failure.
     */
    private boolean login(String user, String pass) {
        if (connection == null || connection.isConnected()) {
            return true;
        }
        try {
            loginName = user;
            loginPassword = pass;
            connection.connect();
            return connection.isAuthenticated();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates the lifecycle listener and the incoming-message listener on a new connection; called
     * from the constructor. Replies to blocking requests may wait up to 60 seconds.
     */
    private void initConnection() {
        this.connection = new XMPPTCPConnection(config);
        this.connection.setPacketReplyTimeout(60000);
        this.connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {
                try {
                    XmppEndPoint.this.connection.login(loginName, loginPassword);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Not left connected unauthenticated, so that login() tries again.
                    XmppEndPoint.this.connection.disconnect();
                }
                PingManager.getInstanceFor(connection).setPingInterval(180); // every 3minutes
                // Lets Smack reconnect on its own after the connection drops;
                // reconnectionSuccessful below then logs in again with the stored credentials.
                ReconnectionManager.getInstanceFor(XmppEndPoint.this.connection).enableAutomaticReconnection();
            }

            @Override
            public void authenticated(XMPPConnection connection, boolean b) {}

            @Override
            public void connectionClosed() {}

            @Override
            public void connectionClosedOnError(Exception e) {}

            @Override
            public void reconnectingIn(int seconds) {}

            @Override
            public void reconnectionFailed(Exception e) {}

            @Override
            public void reconnectionSuccessful() {
                try {
                    XmppEndPoint.this.connection.login(loginName, loginPassword);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only Message stanzas reach the listener. It runs on Smack's thread, so it only parses
        // and checks before handing off to dispatchPacket, which posts to the handler.
        AndFilter filter = new AndFilter(new PacketTypeFilter(Message.class));
        this.connection.addAsyncStanzaListener(new PacketListener() {
            @Override
            public void processPacket(Stanza packet) {
                if (packet != null && packet instanceof Message) {
                    Message msg = (Message) packet;
                    if (msg.getBody() != null) {
                        // parse returns null for a body that is not a well-formed packet, and that
                        // body is dropped. For a packet claiming user id 42, the check below
                        // requires the sender's bare JID, resource removed, to be "42@" followed
                        // by serverName.
                        final XmppPacket xmppPacket = XmppPacket.parse(msg.getBody());
                        // Only a packet whose claimed sender is the account that sent it is taken.
                        if (xmppPacket != null && xmppPacket.fromUser != null && msg.getFrom() != null
                                && toJid(xmppPacket.fromUser).equals(XmppStringUtils.parseBareJid(msg.getFrom()))) {
                            dispatchPacket(xmppPacket);
                        }
                    }
                }
            }
        }, filter);
    }

    /**
     * Runs on Smack's listener thread and only picks the branch that applies; each branch posts
     * its work to the handler, so listeners, database writes and activity starts happen on the
     * handler's thread. A packet's type matches at most one branch, and each branch also requires
     * the packet to be addressed to the current user's id.
     */
    private void dispatchPacket(final XmppPacket packet) {
        // Drops packets that claim to come from the current user.
        if (packet.fromUser != null && packet.fromUser.userId == app.myInfo.userId) {
            return;
        }

        // Text Message, Image Message, Emoticon Message
        if (packet.type == XmppPacket.PacketType.PacketType_Message && app.myInfo.userId == packet.toUser.userId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Messages from blocked users are dropped silently. For others, every chat
                    // listener, this endpoint first, gets the handler for the subtype, and other
                    // subtypes call nothing.
                    if (!app.sessionManager.isBlocked(packet.fromUser)) {
                        for (ChatListener listener : chatListeners) {
                            if (packet.subType == XmppPacket.PacketSubType.PacketSubType_Message_Text) {
                                listener.onTextMessage(packet.fromUser, packet.content);
                            } else if (packet.subType == XmppPacket.PacketSubType.PacketSubType_Message_Image) {
                                listener.onImageMessage(packet.fromUser, packet.content);
                            } else if (packet.subType == XmppPacket.PacketSubType.PacketSubType_Message_Emoticon) {
                                listener.onEmoticonMessage(packet.fromUser, packet.content);
                            }
                        }
                    }
                }
            });
        }

        // Video Call Request, Accept, Reject
        if (packet.type == XmppPacket.PacketType.PacketType_Video && app.myInfo.userId == packet.toUser.userId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each path that does not return ends in a "busy" reject at the bottom. That
                    // covers a blocked sender, a request while in a call or with video alarms off,
                    // and a request while the random-video screen is active for a user whose sex
                    // is not 1 with at most 1500 points. Accept, reject, cancel and other subtypes
                    // return without replying.
                    DatabaseHelper dh = app.sessionManager;
                    if (!dh.isBlocked(packet.fromUser)) {
                        if (packet.subType == XmppPacket.PacketSubType.PacketSubType_Video_Request) {
                            if (!inCall && app.myInfo.alarmVideo) {
                                // The call record and the chat line are written before the age and
                                // busy checks below, so a request that is later dropped or refused
                                // still leaves them.
                                dh.insertVCall(packet.fromUser, 1);
                                org.greenrobot.eventbus.EventBus.getDefault().post(new Events.FlagEvent(false));
                                for (ChatListener listener : chatListeners) {
                                    listener.onTextMessage(packet.fromUser, app.getString(R.string.video_03));
                                }
                                long now = System.currentTimeMillis();
                                // Requests at least one hour (3,600,000 ms) old are dropped with
                                // no ring and no reply; one sent 30 minutes ago is 1,800,000 ms
                                // old and rings. The timestamp is the sender's clock, or the
                                // receive time when the packet carried none.
                                if (now - packet.timestamp < 60 * 60 * 1000) {
                                    if (VideoRandomActivity.isActive && app.myInfo.sex != 1 && app.myInfo.point <= 1500) {
                                        // busy
                                    } else {
                                        VideoCallRecvActivity.isActive = true;
                                        Intent intent = new Intent(app, VideoCallRecvActivity.class);
                                        intent.putExtra("user", packet.fromUser);
                                        intent.putExtra("room_id", packet.content);
                                        intent.putExtra("isInRandom", VideoRandomActivity.isActive);
                                        // Required because the activity is started from the
                                        // application context, not from an activity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        app.startActivity(intent);
                                        return;
                                    }
                                } else {
                                    // too old request
                                    return;
                                }
                            } else {
                                // busy
                            }
                        } else if (packet.subType == XmppPacket.PacketSubType.PacketSubType_Video_Accept) {
                            if (videoListener != null) {
                                videoListener.onVideoAccept(packet.fromUser, packet.content);
                            }
                            return;
                        } else if (packet.subType == XmppPacket.PacketSubType.PacketSubType_Video_Reject) {
                            if (videoListener != null) {
                                videoListener.onVideoReject(packet.fromUser, packet.content);
                            }
                            return;
                        } else if (packet.subType == XmppPacket.PacketSubType.PacketSubType_Video_Request_Cancel) {
                            // Broadcast by action name with the caller's user id, for any receiver
                            // registered for that action.
                            Intent intent = new Intent("ixlefen.VideoRequestCanceled");
                            intent.putExtra("from_uid", packet.fromUser.userId);
                            app.sendBroadcast(intent);
                            return;
                        } else {
                            return;
                        }
                    }

                    // busy
                    rejectVideo(packet.fromUser, "busy");
                }
            });
        }

        // Random video request, accept, reject
        if (packet.type == XmppPacket.PacketType.PacketType_RandomVideo && app.myInfo.userId == packet.toUser.userId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Random requests and accepts that arrive during a call are answered with a
                    // reject carrying the same content; rejects are always forwarded. This branch
                    // does not consult the block list, and with no random listener set a request
                    // or accept has no effect.
                    if (packet.subType == XmppPacket.PacketSubType.PacketSubType_RandomVideo_Request) {
                        if (!inCall) {
                            if (randomVideoListener != null) {
                                randomVideoListener.onRandomVideoRequest(packet.fromUser, packet.content);
                            }
                        } else {
                            rejectRandomVideo(packet.fromUser, packet.content);
                        }
                    } else if (packet.subType == XmppPacket.PacketSubType.PacketSubType_RandomVideo_Accept) {
                        if (!inCall) {
                            if (randomVideoListener != null) {
                                randomVideoListener.onRandomVideoAccept(packet.fromUser, packet.content);
                            }
                        } else {
                            rejectRandomVideo(packet.fromUser, packet.content);
                        }
                    } else if (packet.subType == XmppPacket.PacketSubType.PacketSubType_RandomVideo_Reject) {
                        if (randomVideoListener != null) {
                            randomVideoListener.onRandomVideoReject(packet.fromUser, packet.content);
                        }
                    }
                }
            });
        }

        // Control Event (Remove Message, Add friend, Remove friend, ...)
        if (packet.type == XmppPacket.PacketType.PacketType_Control && app.myInfo.userId == packet.toUser.userId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only delete-message control packets act; other control subtypes reach no
                    // listener.
                    for (ControlListener controlListener : controlListeners) {
                        if (packet.subType == XmppPacket.PacketSubType.PacketSubType_Control_DeleteMessage) {
                            controlListener.onDeleteMessage(packet.fromUser, packet.content);
                        }
                    }
                }
            });
        }

        // Gift Event
        if (packet.type == XmppPacket.PacketType.PacketType_Gift && app.myInfo.userId == packet.toUser.userId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (packet.subType == XmppPacket.PacketSubType.PacketSubType_Gift) {
                        // Content is "giftId#count": "7#3" gives gift 7 and count 3, while "7" has
                        // no second field and "a#3" is not a number, so either is dropped without
                        // calling the listener.
                        String[] arr = packet.content.split("#");
                        int giftId, count;
                        try {
                            giftId = Integer.parseInt(arr[0]);
                            count = Integer.parseInt(arr[1]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            return;
                        }
                        if (giftListener != null) {
                            giftListener.onGift(packet.fromUser, giftId, count);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores an incoming text once saveUser succeeds, with type code 0 (image uses 1, emoticon 2).
     * It is marked read when a random match with the same user id is active; otherwise it is
     * stored unread and a notification shows the text itself.
     */
    @Override
    public void onTextMessage(UserInfo user, String content) {
        DatabaseHelper dh = app.sessionManager;
        if (!dh.saveUser(user)) {
            return;
        }

        MessageInfo.MessageStatus status;
        if (app.xmppConnection.isRandomMode() && app.xmppConnection.getRandomUser().userId == user.userId) {
            status = MessageInfo.MessageStatus.MessageStatus_Read;
        } else {
            status = MessageInfo.MessageStatus.MessageStatus_Unread;
        }

        dh.insertMessage(user, 0, false, content, status.ordinal());
        if (status == MessageInfo.MessageStatus.MessageStatus_Unread) {
            app.showChatNotification(user, content);
        }
    }

    /**
     * Same flow as onTextMessage with type code 1; the content is stored, while the notification
     * shows a fixed string instead.
     */
    @Override
    public void onImageMessage(UserInfo user, String content) {
        DatabaseHelper dh = app.sessionManager;
        if (!dh.saveUser(user)) {
            return;
        }

        MessageInfo.MessageStatus status;
        if (app.xmppConnection.isRandomMode() && app.xmppConnection.getRandomUser().userId == user.userId) {
            status = MessageInfo.MessageStatus.MessageStatus_Read;
        } else {
            status = MessageInfo.MessageStatus.MessageStatus_Unread;
        }

        dh.insertMessage(user, 1, false, content, status.ordinal());
        if (status == MessageInfo.MessageStatus.MessageStatus_Unread) {
            app.showChatNotification(user, app.getString(R.string.xmpp_01));
        }
    }

    /**
     * Same flow as onTextMessage with type code 2; the notification shows a fixed string instead
     * of the content.
     */
    @Override
    public void onEmoticonMessage(UserInfo user, String content) {
        DatabaseHelper dh = app.sessionManager;
        if (!dh.saveUser(user)) {
            return;
        }

        MessageInfo.MessageStatus status;
        if (app.xmppConnection.isRandomMode() && app.xmppConnection.getRandomUser().userId == user.userId) {
            status = MessageInfo.MessageStatus.MessageStatus_Read;
        } else {
            status = MessageInfo.MessageStatus.MessageStatus_Unread;
        }

        dh.insertMessage(user, 2, false, content, status.ordinal());
        if (status == MessageInfo.MessageStatus.MessageStatus_Unread) {
            app.showChatNotification(user, app.getString(R.string.xmpp_06));
        }
    }

    /**
     * Deletes every stored message with the sender; the packet content is not used.
     */
    @Override
    public void onDeleteMessage(UserInfo user, String content) {
        app.sessionManager.deleteMessages(user);
    }

    /**
     * Peer address as user id at serverName: user 42 gives "42@" plus serverName. Used both to
     * address outgoing messages and to check incoming senders.
     */
    private String toJid(UserInfo user) {
        return String.format("%d@%s", user.userId, this.serverName);
    }

    /**
     * Wraps text in a message packet from the current user and sends it as a chat stanza. True
     * means only that sendPacket returned without throwing, not that it was delivered; false means
     * the connection was not connected.
     */
    public boolean sendTextMessage(UserInfo to, String content) {
        XmppPacket packet = new XmppPacket(XmppPacket.PacketType.PacketType_Message, XmppPacket.PacketSubType.PacketSubType_Message_Text, app.myInfo, to, content);
        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(to));
        msg.setBody(packet.toJsonString());
        try {
            connection.sendPacket(msg);
            return true;
        } catch (SmackException.NotConnectedException e) {
            return false;
        }
    }

    /**
     * Same as sendTextMessage with the image subtype; the receiver stores the content as sent.
     */
    public boolean sendImageMessage(UserInfo to, String content) {
        XmppPacket packet = new XmppPacket(XmppPacket.PacketType.PacketType_Message, XmppPacket.PacketSubType.PacketSubType_Message_Image, app.myInfo, to, content);
        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(to));
        msg.setBody(packet.toJsonString());
        try {
            connection.sendPacket(msg);
            return true;
        } catch (SmackException.NotConnectedException e) {
            return false;
        }
    }

    /**
     * Same as sendTextMessage with the emoticon subtype.
     */
    public boolean sendEmoticonMessage(UserInfo to, String content) {
        XmppPacket packet = new XmppPacket(XmppPacket.PacketType.PacketType_Message, XmppPacket.PacketSubType.PacketSubType_Message_Emoticon, app.myInfo, to, content);
        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(to));
        msg.setBody(packet.toJsonString());
        try {
            connection.sendPacket(msg);
            return true;
        } catch (SmackException.NotConnectedException e) {
            return false;
        }
    }

    /**
     * Content must be "giftId#count" with both parts integers, as in "7#3", or the receiver's
     * dispatch drops it.
     */
    public boolean sendGiftMessage(UserInfo to, String content /* giftId # count */) {
        XmppPacket packet = new XmppPacket(XmppPacket.PacketType.PacketType_Gift, XmppPacket.PacketSubType.PacketSubType_Gift, app.myInfo, to, content);
        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(to));
        msg.setBody(packet.toJsonString());
        try {
            connection.sendPacket(msg);
            return true;
        } catch (SmackException.NotConnectedException e) {
            return false;
        }
    }

    /**
     * Shared sender for the four video subtypes; content is the room id, or "busy" when dispatch
     * refuses a request.
     */
    private boolean sendVideoPacket(UserInfo user, XmppPacket.PacketSubType type, String content /* roomId */) {
        XmppPacket packet = new XmppPacket(XmppPacket.PacketType.PacketType_Video, type, app.myInfo, user, content);
        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(user));
        msg.setBody(packet.toJsonString());
        try {
            connection.sendPacket(msg);
            return true;
        } catch (SmackException.NotConnectedException e) {
            return false;
        }
    }

    /**
     * The receiver rings only if it is not in a call, has video alarms on, has not blocked this
     * user and the request is under an hour old. Otherwise it may answer with a reject whose
     * content is "busy", or send nothing for a request an hour old or more.
     */
    public boolean requestVideo(UserInfo user, String roomId) {
        return sendVideoPacket(user, XmppPacket.PacketSubType.PacketSubType_Video_Request, roomId);
    }

    public boolean acceptVideo(UserInfo user, String roomId) {
        return sendVideoPacket(user, XmppPacket.PacketSubType.PacketSubType_Video_Accept, roomId);
    }

    public boolean rejectVideo(UserInfo user, String roomId) {
        return sendVideoPacket(user, XmppPacket.PacketSubType.PacketSubType_Video_Reject, roomId);
    }

    /**
     * The receiver broadcasts the cancel with this sender's user id.
     */
    public boolean cancelVideoRequest(UserInfo user, String roomId) {
        return sendVideoPacket(user, XmppPacket.PacketSubType.PacketSubType_Video_Request_Cancel, roomId);
    }

    /**
     * Shared sender for the three random-video subtypes, with the room id as content.
     */
    private boolean sendRandomVideoPacket(UserInfo user, XmppPacket.PacketSubType type, String content /* roomId */) {
        XmppPacket packet = new XmppPacket(XmppPacket.PacketType.PacketType_RandomVideo, type, app.myInfo, user, content);
        Message msg = new Message();
        msg.setType(Message.Type.chat);
        msg.setTo(toJid(user));
        msg.setBody(packet.toJsonString());
        try {
            connection.sendPacket(msg);
            return true;
        } catch (SmackException.NotConnectedException e) {
            return false;
        }
    }

    /**
     * The receiver forwards it to its random listener unless it is in a call, in which case it
     * replies with a random reject carrying the same room id.
     */
    public boolean requestRandomVideo(UserInfo user, String roomId) {
        return sendRandomVideoPacket(user, XmppPacket.PacketSubType.PacketSubType_RandomVideo_Request, roomId);
    }

    public boolean acceptRandomVideo(UserInfo user, String roomId) {
        return sendRandomVideoPacket(user, XmppPacket.PacketSubType.PacketSubType_RandomVideo_Accept, roomId);
    }

    public boolean rejectRandomVideo(UserInfo user, String roomId) {
        return sendRandomVideoPacket(user, XmppPacket.PacketSubType.PacketSubType_RandomVideo_Reject, roomId);
    }
}
