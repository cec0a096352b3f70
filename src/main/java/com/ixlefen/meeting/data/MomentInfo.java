package com.ixlefen.meeting.data;

import java.io.Serializable;

/**
 * One moment (a post with photos), filled from the server's JSON by Net and passed between
 * screens as the "moment_info" extra.
 */
public class MomentInfo implements Serializable
{
    public int id;
    /**
     * The user is written along with the moment, so its type must be Serializable too, or writing
     * the extra fails.
     */
    public UserInfo user;
    public int category;
    public String title;
    public String description;
    public String[] images;
    public int visitCount;
    public int replyCount;
    public int likeCount;
    public int reportCount;
    public int status;
    public String createdAt;
    public boolean liked;
}
