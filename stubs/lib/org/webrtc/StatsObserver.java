// Stand-in for the WebRTC engine's StatsObserver (the native engine can't be had here).
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
