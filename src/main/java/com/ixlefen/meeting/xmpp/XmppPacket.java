/*
 * JSON envelope exchanged in XMPP message bodies: a type and subtype, sender and recipient user
 * records, free-form content and a millisecond timestamp. Both enums travel as ordinals, so their
 * declaration order is the wire format. New constants must go at the end, since reordering changes
 * what every existing number decodes to.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.data.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppPacket {

    public enum PacketType {
        PacketType_Chat,
        PacketType_Message,
        PacketType_Video,
        PacketType_RandomVideo,
        PacketType_Control,
        PacketType_Gift
    }

    public enum PacketSubType {
        PacketSubType_Chat_Request,
        PacketSubType_Chat_Accept,
        PacketSubType_Chat_Refuse,
        PacketSubType_Chat_Start,
        PacketSubType_Chat_End,
        PacketSubType_Chat_Busy,
        PacketSubType_Chat_Text,
        PacketSubType_Chat_Image,

        PacketSubType_Message_Text,
        PacketSubType_Message_Image,
        PacketSubType_Message_Emoticon,
        PacketSubType_Video_Request,
        PacketSubType_Video_Accept,
        PacketSubType_Video_Reject,

        PacketSubType_RandomVideo_Request,
        PacketSubType_RandomVideo_Accept,
        PacketSubType_RandomVideo_Reject,

        PacketSubType_Control_DeleteMessage,
        PacketSubType_Control_AddFriend,
        PacketSubType_Control_DeleteFriend,

        PacketSubType_Gift,

        PacketSubType_Video_Request_Cancel
    }

    public PacketType type;
    public PacketSubType subType;
    public UserInfo fromUser;
    public UserInfo toUser;
    public String content;
    public long timestamp;

    /**
     * Stamps the creation time; parse overwrites it with the sent value.
     */
    public XmppPacket(PacketType type, PacketSubType subType, UserInfo from, UserInfo to, String content) {
        this.type = type;
        this.subType = subType;
        this.fromUser = from;
        this.toUser = to;
        this.content = content;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Returns null for invalid JSON, for a missing type, subtype, from_user, to_user or content
     * key, or for an out-of-range ordinal.
     */
    public static XmppPacket parse(String body) {
        try {
            JSONObject jobj = new JSONObject(body);
            if (jobj == null) {
                return null;
            }
            int type = jobj.getInt("type");
            int subType = jobj.getInt("subtype");
            JSONObject jfrom = jobj.getJSONObject("from_user");
            UserInfo from = (jfrom == null) ? null : UserInfo.fromJson(jfrom);
            JSONObject jto = jobj.getJSONObject("to_user");
            UserInfo to = (jto == null) ? null : UserInfo.fromJson(jto);
            String content = jobj.getString("content");
            // Without a timestamp the packet counts as sent at the moment it is read.
            long timestamp = jobj.has("timestamp") ? jobj.getLong("timestamp") : System.currentTimeMillis();

            // A number past an enum's end, such as type 6 when only 0 to 5 exist, throws
            // ArrayIndexOutOfBoundsException and is caught below as null.
            XmppPacket pack = new XmppPacket(PacketType.values()[type], PacketSubType.values()[subType], from, to, content);
            pack.timestamp = timestamp;
            return pack;
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.ordinal());
            json.put("subtype", subType.ordinal());
            json.put("from_user", fromUser.toJson());
            json.put("to_user", toUser.toJson());
            json.put("content", content);
            json.put("timestamp", timestamp);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns an empty string when a field cannot be put into the JSON.
     */
    public String toJsonString() {
        JSONObject json = toJson();
        if (json == null) {
            return "";
        }

        return json.toString();
    }
}
