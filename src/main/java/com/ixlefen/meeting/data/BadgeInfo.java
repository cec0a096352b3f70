package com.ixlefen.meeting.data;

/**
 * Defaults give an empty badge: zero count and no label.
 */
public class BadgeInfo
{
    public int count = 0;
    public String label = "";
}
