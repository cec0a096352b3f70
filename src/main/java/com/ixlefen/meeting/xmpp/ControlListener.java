/*
 * Callback for control packets; XmppEndPoint forwards message-deletion requests through it.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.data.UserInfo;

public interface ControlListener {
    void onDeleteMessage(UserInfo user, String content);
}
