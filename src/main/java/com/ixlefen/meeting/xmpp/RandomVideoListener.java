/*
 * Callbacks for random video matching: a peer's request, acceptance or rejection, each with the
 * packet's content.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.data.UserInfo;

public interface RandomVideoListener {
    void onRandomVideoRequest(UserInfo user, String content);
    void onRandomVideoAccept(UserInfo user, String content);
    void onRandomVideoReject(UserInfo user, String content);
}
