/*
 * Callbacks for actions on a moment (open, delete, edit) and on a user (open, note, video call,
 * report), each given the item acted on.
 */
package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.data.UserInfo;

public interface MomentUserListener
{
    void onMomentOpened(MomentInfo info);
    void onMomentDelete(MomentInfo info);

    void onMomentEdit(MomentInfo info);

    void onUserOpened(UserInfo info);
    void onUserNote(UserInfo info);

    void onUserVideoCall(UserInfo info);
    void onUserReport(UserInfo info);
}
