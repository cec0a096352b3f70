package com.ixlefen.meeting.data;

/**
 * A history row: value is the change and total the balance after it.
 */
public class ReportInfo
{
    public int id;
    public int value;
    public int total;
    public String title;
    public String description;
    public String createdAt;
}
