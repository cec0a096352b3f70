/*
 * Serializable comment record holding its author, text, creation text, order and depth.
 */
package com.ixlefen.meeting.data;

import java.io.Serializable;

public class CommentInfo implements Serializable
{
    public int commentId;
    public UserInfo author;
    public String content;
    public String createdAt;

    public int order;
    public int depth;
}
