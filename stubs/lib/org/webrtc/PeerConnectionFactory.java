// Stand-in for the WebRTC engine's PeerConnectionFactory (the native engine can't be had here): makes plain peer connections.
package org.webrtc;

public class PeerConnectionFactory {

    public static class Options {
        /** Network adapter types (bit mask) the connections leave out when gathering candidates. */
        public int networkIgnoreMask;
    }

    private boolean disposed;

    public PeerConnectionFactory(Options options) {
        // The plain connections gather only on this machine's loopback address, so the mask changes nothing.
    }

    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        if (disposed) {
            throw new IllegalStateException("PeerConnectionFactory has been disposed");
        }
        return new PeerConnection(observer);
    }

    public void dispose() {
        disposed = true;
    }
}
