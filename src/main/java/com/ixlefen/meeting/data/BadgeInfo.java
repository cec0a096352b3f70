package com.ixlefen.meeting.data;

/**
 * Defaults give an empty entry: zero id and no name.
 */
public class BadgeInfo
{
    public int id = 0;
    public String name = "";
}
