/*
 * Serializable club record with id, name, image URL and member count.
 */
package com.ixlefen.meeting.data;

import java.io.Serializable;

public class ClubInfo implements Serializable
{
    public int clubId;
    public String name;
    public String imageUrl;

    public int memberCount;
}
