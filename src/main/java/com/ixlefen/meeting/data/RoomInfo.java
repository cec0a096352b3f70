/*
 * Serializable room record; the fixed serialVersionUID keeps saved forms readable across class
 * changes.
 */
package com.ixlefen.meeting.data;

import java.io.Serializable;

public class RoomInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int roomId;
    public String name;

    public int areaId;
    public int userCount;
}
