package org.bradarex.apprtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixlefen.stub.RoomServer;

import org.bradarex.apprtc.util.LooperExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Two call sides meet in a room of the stand-in room server and connect through the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignalingTest {

    /** One side, wired the way the call screen wires its signalling client and peer connection. */
    public static class Side implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {
        final PeerConnectionClient pc = new PeerConnectionClient();
        final WebSocketRTCClient rtc = new WebSocketRTCClient(this, new LooperExecutor());
        /**
         * Counted down at the end of onConnectedToRoom. A side that is refused never gets there,
         * so its latch stays at 1.
         */
        final CountDownLatch joined = new CountDownLatch(1);
        public final CountDownLatch connected = new CountDownLatch(1);
        public final CountDownLatch channelClosed = new CountDownLatch(1);
        final List<String> errors = new CopyOnWriteArrayList<>();
        /**
         * Written by onConnectedToRoom and read by the test thread and later callbacks, hence
         * volatile. onRemoteDescription and onLocalDescription assume it is already set.
         */
        volatile AppRTCClient.SignalingParameters params;

        public Side(Context context, String roomUrl, String roomId) {
            // The factory is created before connectToRoom so it exists when onConnectedToRoom
            // builds the peer connection.
            pc.createPeerConnectionFactory(context, new PeerConnectionClient.PeerConnectionParameters(true, false, false,
                    0, 0, 0, 0, null, true, false, 0, null, false, false, false), this);
            rtc.connectToRoom(new AppRTCClient.RoomConnectionParameters(roomUrl, roomId, false));
        }

        public void onConnectedToRoom(AppRTCClient.SignalingParameters p) {
            params = p;
            pc.createPeerConnection(null, null, null, p);
            if (p.initiator) {
                pc.createOffer();
            } else {
                // A joiner that finds no stored offer answers later, when the offer arrives
                // through onRemoteDescription.
                if (p.offerSdp != null) {
                    pc.setRemoteDescription(p.offerSdp);
                    pc.createAnswer();
                }
                for (IceCandidate candidate : p.iceCandidates) {
                    pc.addRemoteIceCandidate(candidate);
                }
            }
            // Counted down only after the offer or answer has been started, so a passed await
            // means the negotiation is under way.
            joined.countDown();
        }

        public void onRemoteDescription(SessionDescription sdp) {
            pc.setRemoteDescription(sdp);
            // The initiator receives an answer here and only applies it; answering it again would
            // restart negotiation.
            if (!params.initiator) {
                pc.createAnswer();
            }
        }

        public void onRemoteIceCandidate(IceCandidate candidate) {
            pc.addRemoteIceCandidate(candidate);
        }

        public void onRemoteIceCandidatesRemoved(IceCandidate[] candidates) {
            pc.removeRemoteIceCandidates(candidates);
        }

        public void onChannelClose() {
            channelClosed.countDown();
        }

        public void onChannelError(String description) {
            errors.add(description);
        }

        public void onLocalDescription(SessionDescription sdp) {
            // The same local-description event carries an offer or an answer, depending on which
            // role this side has in the room.
            if (params.initiator) {
                rtc.sendOfferSdp(sdp);
            } else {
                rtc.sendAnswerSdp(sdp);
            }
        }

        public void onIceCandidate(IceCandidate candidate) {
            rtc.sendLocalIceCandidate(candidate);
        }

        public void onIceCandidatesRemoved(IceCandidate[] candidates) {}

        public void onIceConnected() {
            connected.countDown();
        }

        public void onIceDisconnected() {}

        public void onPeerConnectionClosed() {}

        public void onPeerConnectionStatsReady(StatsReport[] reports) {}

        public void onPeerConnectionError(String description) {
            errors.add(description);
        }
    }

    @Test
    public void twoSidesJoinARoomAndConnect() throws Exception {
        String roomUrl = RoomServer.start();
        // The nanoTime suffix gives each run a new room name, so the room starts empty.
        String roomId = "room" + System.nanoTime();
        Context context = RuntimeEnvironment.getApplication();

        Side caller = new Side(context, roomUrl, roomId);
        // The caller must have joined before the callee starts, which makes the caller the
        // initiator checked below.
        assertTrue(caller.joined.await(5, TimeUnit.SECONDS));
        Side callee = new Side(context, roomUrl, roomId);
        assertTrue(callee.joined.await(5, TimeUnit.SECONDS));
        assertTrue(caller.params.initiator);
        assertFalse(callee.params.initiator);

        assertTrue(caller.connected.await(5, TimeUnit.SECONDS));
        assertTrue(callee.connected.await(5, TimeUnit.SECONDS));

        // A third joiner finds the room full.
        Side third = new Side(context, roomUrl, roomId);
        // A one-second wait is enough to show the refusal; the error is already recorded when the
        // join fails.
        assertFalse(third.joined.await(1, TimeUnit.SECONDS));
        assertEquals("Room response error: FULL", third.errors.get(0));

        // Hanging up tells the other side.
        caller.rtc.disconnectFromRoom();
        caller.pc.close();
        assertTrue(callee.channelClosed.await(5, TimeUnit.SECONDS));
        // Checks that neither side reported an error during the whole exchange, including the
        // hang-up.
        assertTrue(caller.errors.isEmpty());
        assertTrue(callee.errors.isEmpty());
    }
}
