package com.ixlefen.meeting.data;

/**
 * Displayable item with an image and a date.
 */
public class ItemInfo
{
    public int id;
    public String title;
    public String description;
    public String imageUrl;
    public String date;
}
