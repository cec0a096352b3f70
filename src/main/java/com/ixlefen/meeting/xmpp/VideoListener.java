/*
 * Receives a peer's accept or reject of a video call, with the room id.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.data.UserInfo;

public interface VideoListener {
    void onVideoAccept(UserInfo toUser, String roomId);
    void onVideoReject(UserInfo toUser, String roomId);
}
