package com.ixlefen.meeting.data;

import java.io.Serializable;

/**
 * A user together with the seat index they occupy in a room.
 */
public class RoomUserInfo implements Serializable
{
    public UserInfo user;
    public int seatIndex;
}
