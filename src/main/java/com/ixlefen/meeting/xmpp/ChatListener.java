/*
 * Callbacks for incoming direct messages, split into text, image and emoticon kinds.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.data.UserInfo;

public interface ChatListener {
    void onTextMessage(UserInfo user, String content);
    void onImageMessage(UserInfo user, String content);
    void onEmoticonMessage(UserInfo user, String content);
}
