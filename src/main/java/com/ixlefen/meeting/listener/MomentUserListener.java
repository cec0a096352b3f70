package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.data.UserInfo;

/**
 * Callbacks for moment actions and for actions on a moment's user.
 */
public interface MomentUserListener
{
    void onMomentOpened(MomentInfo info);
    void onMomentClosed(MomentInfo info);

    void onMomentLiked(MomentInfo info);

    void onUserOpened(UserInfo info);
    void onUserClosed(UserInfo info);

    void onUserLiked(UserInfo info);
    void onUserBlocked(UserInfo info);
}
