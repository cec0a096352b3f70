package com.ixlefen.meeting.data;

import java.io.Serializable;

/**
 * Chat message row; type 11 marks a date separator rather than a message.
 */
public class MessageInfo implements Serializable
{
    public enum MessageStatus {
        MessageStatus_Read,
        MessageStatus_Unread
    }

    public int type;
    public UserInfo sender;
    public boolean isMine;
    public String thumbnailUrl;
    public String content;
    public MessageStatus status;

    public int messageId;
    public boolean isDeleted;

    public MessageInfo() {
    }

    public MessageInfo(UserInfo _user, int type, boolean mine, String thumbnail, String content, MessageStatus status) {
        this.type = type;
        sender = _user;
        isMine = mine;
        thumbnailUrl = thumbnail;
        this.content = content;
        this.status = status;
    }

    /**
     * Date separator row: content holds the date text and other fields keep their defaults.
     */
    public MessageInfo(String date) {
        super();
        type = 11;
        content = date;
    }
}
