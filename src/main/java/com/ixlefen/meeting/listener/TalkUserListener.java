package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.data.TalkInfo;
import com.ixlefen.meeting.data.UserInfo;

/**
 * Callbacks for opening or deleting a talk and for actions on its user.
 */
public interface TalkUserListener
{
    void onTalkOpened(TalkInfo info);
    void onTalkDelete(TalkInfo info);

    void onUserNote(UserInfo info);
    void onUserVideoCall(UserInfo info);
}
