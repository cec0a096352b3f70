package org.bradarex.apprtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * Signalling of one call: joins a room on the room server and carries the offer, the answer, the
 * ICE candidates and the hang-up to the other member of the room.
 */
public interface AppRTCClient {

  /** Where to join: the room server's base URL and the room's id. */
  class RoomConnectionParameters
  {
    public final String roomUrl;
    public final String roomId;
    public final boolean loopback;

    public RoomConnectionParameters(String roomUrl, String roomId, boolean loopback)
    {
      this.roomUrl = roomUrl;
      this.roomId = roomId;
      this.loopback = loopback;
    }
  }

  /**
   * What joining the room gave: whether this side starts the call (the first joiner does), and,
   * for the second joiner, the offer and candidates the first one left in the room.
   */
  class SignalingParameters
  {
    public final boolean initiator;
    public final SessionDescription offerSdp;
    public final List<IceCandidate> iceCandidates;

    public SignalingParameters(boolean initiator, SessionDescription offerSdp, List<IceCandidate> iceCandidates)
    {
      this.initiator = initiator;
      this.offerSdp = offerSdp;
      this.iceCandidates = iceCandidates;
    }
  }

  /** Signalling events, called on the client's own thread. */
  interface SignalingEvents
  {
    /**
     * This arrives once joining succeeds, and params.initiator tells whether to create the offer
     * or answer the one given.
     */
    void onConnectedToRoom(SignalingParameters params);

    void onRemoteDescription(SessionDescription sdp);

    void onRemoteIceCandidate(IceCandidate candidate);

    void onRemoteIceCandidatesRemoved(IceCandidate[] candidates);

    void onChannelClose();

    void onChannelError(String description);
  }

  void connectToRoom(RoomConnectionParameters connectionParameters);

  /**
   * Only the initiator sends an offer; the other side replies through sendAnswerSdp.
   */
  void sendOfferSdp(SessionDescription sdp);

  void sendAnswerSdp(SessionDescription sdp);

  void sendLocalIceCandidate(IceCandidate candidate);

  /**
   * This withdraws candidates already sent, so the peer stops trying them.
   */
  void sendLocalIceCandidateRemovals(IceCandidate[] candidates);

  void disconnectFromRoom();
}
