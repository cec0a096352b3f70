package com.ixlefen.meeting.data;

import java.io.Serializable;

/**
 * Talk post; imageUrls may be empty.
 */
public class TalkInfo implements Serializable
{
    public int talkId;
    public UserInfo owner;
    public String title;
    public String content;
    public String createdAt;
    public String[] imageUrls;
}
