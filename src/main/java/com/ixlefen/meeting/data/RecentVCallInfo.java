/*
 * Serializable pair of a VCallInfo and its unread count.
 */
package com.ixlefen.meeting.data;

import java.io.Serializable;

public class RecentVCallInfo implements Serializable
{
    public int unreadCount;
    public VCallInfo call;
}
