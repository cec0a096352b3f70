/*
 * Serializable chat message record. It has three constructors: an empty one, a full one for a
 * normal message, and a date-only one for separator rows. Read or unread state is held in the
 * nested enum.
 */
package com.ixlefen.meeting.data;

import java.io.Serializable;

public class MessageInfo implements Serializable
{
    public enum MessageStatus {
        MessageStatus_Read,
        MessageStatus_Unread
    }

    public int type;
    public UserInfo sender;
    public boolean isMine;
    public String body;
    public String time;
    public MessageStatus status;

    public int messageId;
    public boolean isDeleted;

    /**
     * Leaves every field at its default: sender, body, time and status null, type 0, both flags
     * false.
     */
    public MessageInfo() {
    }

    public MessageInfo(UserInfo sender, int type, boolean mine, String body, String time, MessageStatus status) {
        this.type = type;
        this.sender = sender;
        isMine = mine;
        this.body = body;
        this.time = time;
        this.status = status;
    }

    /**
     * Date separator row: time holds the date text and other fields keep their defaults.
     */
    public MessageInfo(String date) {
        super();
        type = 11;
        time = date;
    }
}
