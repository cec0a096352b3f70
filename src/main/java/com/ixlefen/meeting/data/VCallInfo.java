/*
 * Serializable call record: a sending time as Date, a user and a read or unread status.
 */
package com.ixlefen.meeting.data;

import java.io.Serializable;
import java.util.Date;

public class VCallInfo implements Serializable
{
    public enum VCallStatus {
        VCallStatus_Read,
        VCallStatus_Unread
    }

    public Date sentAt;
    public UserInfo user;
    public VCallStatus status;
}
