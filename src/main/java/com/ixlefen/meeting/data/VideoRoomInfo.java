/*
 * Serializable room record with host and guest UserInfo slots, a maximum chat time and a live
 * flag.
 */
package com.ixlefen.meeting.data;

import java.io.Serializable;

public class VideoRoomInfo implements Serializable
{
    public int roomId;
    public String name;
    public String description;

    public int maxChatTime;
    public boolean isLive;

    public UserInfo host;
    public UserInfo guest;
}
