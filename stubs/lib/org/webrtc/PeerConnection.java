// Stand-in for the WebRTC engine's PeerConnection (the native engine and its media can't be had here).
// It writes and reads session description texts, gathers a host candidate for each media section when
// the local description is set, and reports ICE "connected" once the local and the remote description
// are set and at least one remote candidate has arrived. No media flows.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PeerConnection {

    /**
     * The library's enum also has COMPLETED and FAILED; this stub never reports either, so a
     * session here never ends in FAILED.
     */
    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        DISCONNECTED,
        CLOSED
    }

    /**
     * The library's Observer declares many more callbacks (signaling, gathering, streams and
     * others); this stub's Observer has only these two.
     */
    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);
    }

    private static final String[] MEDIA = {"audio", "video"};
    private static final Random random = new Random();

    private final Observer observer;
    private final String iceUfrag = token(8);
    private final String icePwd = token(24);
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    private static String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** The media section names (a=mid) of a description, in order. */
    private static List<String> mids(SessionDescription sdp) {
        List<String> mids = new ArrayList<>();
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("a=mid:")) {
                mids.add(line.substring(6));
            }
        }
        return mids;
    }

    private String describe(List<String> mids, String direction) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n")
                .append("o=- ").append(Math.abs(random.nextLong())).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n")
                .append("a=group:BUNDLE ").append(String.join(" ", mids)).append("\r\n");
        for (String mid : mids) {
            sb.append("m=").append(mid).append(" 9 UDP/TLS/RTP/SAVPF ").append(mid.equals("audio") ? "111" : "96").append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                    .append("a=ice-pwd:").append(icePwd).append("\r\n")
                    .append("a=mid:").append(mid).append("\r\n")
                    .append("a=").append(direction).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * The observer is called before this method returns, whereas the library delivers create and
     * set results asynchronously on its signaling thread.
     */
    public void createOffer(SdpObserver sdpObserver) {
        if (iceConnectionState == IceConnectionState.CLOSED) {
            sdpObserver.onCreateFailure("The peer connection is closed");
            return;
        }
        List<String> mids = new ArrayList<>();
        for (String mid : MEDIA) {
            mids.add(mid);
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe(mids, "sendrecv")));
    }

    /** Answers the remote offer's media sections one for one. */
    public void createAnswer(SdpObserver sdpObserver) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("No remote offer to answer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe(mids(remoteDescription), "sendrecv")));
    }

    /** Setting the local description gathers one host candidate for each of its media sections. */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (sdp.type == SessionDescription.Type.ANSWER && remoteDescription == null) {
            sdpObserver.onSetFailure("An answer needs a remote offer first");
            return;
        }
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        List<String> mids = mids(sdp);
        for (int i = 0; i < mids.size(); i++) {
            int port = 49152 + random.nextInt(16384);
            observer.onIceCandidate(new IceCandidate(mids.get(i), i,
                    "candidate:" + (i + 1) + " 1 udp 2122260223 127.0.0.1 " + port + " typ host"));
        }
        checkConnected();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // Only the "v=0" prefix is checked here, whereas the library parses the whole description
        // and rejects malformed ones.
        if (sdp.description == null || !sdp.description.startsWith("v=0")) {
            sdpObserver.onSetFailure("Not a session description");
            return;
        }
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        checkConnected();
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /** A remote candidate is taken only once the remote description is set. */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || iceConnectionState == IceConnectionState.CLOSED) {
            return false;
        }
        remoteCandidates.add(candidate);
        checkConnected();
        return true;
    }

    /** With no remote candidate left, a connected session reports DISCONNECTED. */
    public boolean removeIceCandidates(IceCandidate[] candidates) {
        for (IceCandidate candidate : candidates) {
            remoteCandidates.remove(candidate);
        }
        if (remoteCandidates.isEmpty() && iceConnectionState == IceConnectionState.CONNECTED) {
            setState(IceConnectionState.DISCONNECTED);
        }
        return true;
    }

    /** Reports the connection's own state, its descriptions and the number of remote candidates. */
    public boolean getStats(StatsObserver statsObserver) {
        if (iceConnectionState == IceConnectionState.CLOSED) {
            return false;
        }
        StatsReport report = new StatsReport("conn", "connection", System.currentTimeMillis(), new StatsReport.Value[] {
                new StatsReport.Value("iceConnectionState", iceConnectionState.name()),
                new StatsReport.Value("localDescription", localDescription == null ? "" : localDescription.type.canonicalForm()),
                new StatsReport.Value("remoteDescription", remoteDescription == null ? "" : remoteDescription.type.canonicalForm()),
                new StatsReport.Value("remoteCandidates", String.valueOf(remoteCandidates.size()))});
        statsObserver.onComplete(new StatsReport[] {report});
        return true;
    }

    public void dispose() {
        if (iceConnectionState != IceConnectionState.CLOSED) {
            setState(IceConnectionState.CLOSED);
        }
    }

    /**
     * This stub steps from CHECKING straight to CONNECTED with no connectivity check, unlike the
     * library, which connects only after a candidate pair succeeds.
     */
    private void checkConnected() {
        if (iceConnectionState == IceConnectionState.NEW && localDescription != null && remoteDescription != null
                && !remoteCandidates.isEmpty()) {
            setState(IceConnectionState.CHECKING);
            setState(IceConnectionState.CONNECTED);
        }
    }

    private void setState(IceConnectionState state) {
        iceConnectionState = state;
        observer.onIceConnectionChange(state);
    }
}
