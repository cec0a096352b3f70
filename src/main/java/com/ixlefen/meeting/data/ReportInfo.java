package com.ixlefen.meeting.data;

/**
 * A filed report; targetId's meaning depends on type.
 */
public class ReportInfo
{
    public int reportId;
    public int type;
    public int targetId;
    public String reason;
    public String detail;
    public String createdAt;
}
