package com.ixlefen.meeting.data;

import java.io.Serializable;

/**
 * A user in a room together with their busy state there.
 */
public class RoomUserInfo implements Serializable
{
    public UserInfo user;
    public int busy;
}
