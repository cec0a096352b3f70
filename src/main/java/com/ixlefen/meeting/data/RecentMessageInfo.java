/*
 * Serializable pair of a MessageInfo and its unread count.
 */
package com.ixlefen.meeting.data;

import java.io.Serializable;

public class RecentMessageInfo implements Serializable
{
    public int unreadCount;
    public MessageInfo message;
}
