/*
 * Single callback receiving the UserInfo that was selected.
 */
package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.data.UserInfo;

public interface UserSelectListener
{
    void onUserSelected(UserInfo info);
}
