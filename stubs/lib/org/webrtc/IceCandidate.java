// Stand-in for the WebRTC engine's IceCandidate (the native engine can't be had here): one candidate line and its media section.
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IceCandidate)) {
            return false;
        }
        IceCandidate other = (IceCandidate) o;
        return sdpMLineIndex == other.sdpMLineIndex && sdpMid.equals(other.sdpMid) && sdp.equals(other.sdp);
    }

    @Override
    public int hashCode() {
        return (sdpMid + ":" + sdpMLineIndex + ":" + sdp).hashCode();
    }
}
