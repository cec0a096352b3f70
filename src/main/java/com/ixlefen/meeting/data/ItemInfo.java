package com.ixlefen.meeting.data;

/**
 * Displayable item with an image and a target link.
 */
public class ItemInfo
{
    public int code;
    public String title;
    public String description;
    public String imageUrl;
    public String link;
}
