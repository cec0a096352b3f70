package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.data.TalkInfo;
import com.ixlefen.meeting.data.UserInfo;

/**
 * Callbacks for opening or closing a talk or its user's view.
 */
public interface TalkUserListener
{
    void onTalkOpened(TalkInfo info);
    void onTalkClosed(TalkInfo info);

    void onUserOpened(UserInfo info);
    void onUserClosed(UserInfo info);
}
