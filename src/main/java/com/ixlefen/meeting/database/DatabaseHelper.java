/*
 * Keeps the app's local SQLite store of cached user profiles, chat messages, friends, blocked
 * users and received video calls, with one method for each read or write. The query and update
 * methods open the database through the inherited getReadableDatabase or getWritableDatabase, run
 * their own SQL or ContentValues call, and close every cursor they open before returning. Tables
 * are linked only by user IDs: message, friend, block and call rows hold a user ID, and the list
 * queries join these to tb_users.fd_id. Read state is an integer flag where 1 means unread and 0
 * means read, so the counting, listing and mark-read methods all depend on that same encoding.
 */
package com.ixlefen.meeting.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.RecentMessageInfo;
import com.ixlefen.meeting.data.RecentVCallInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.data.VCallInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Wraps the single database file "ixlefen.db" at schema version 6; SQLiteOpenHelper calls onCreate
 * on the first open and onUpgrade when an older stored version is found.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    Context context;

    public DatabaseHelper(Context context) {
        // Raising this version above 6 makes every existing install run onUpgrade, which wipes all
        // tables.
        super(context, "ixlefen.db", null, 6);
        this.context = context;
    }

    /**
     * Ignores both version numbers: every upgrade drops all nine tables and rebuilds them, so
     * cached users, messages, friends, blocks and call history are discarded rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tb_areas;");
        db.execSQL("DROP TABLE IF EXISTS tb_mottos;");
        db.execSQL("DROP TABLE IF EXISTS tb_users;");
        db.execSQL("DROP TABLE IF EXISTS tb_messages;");
        db.execSQL("DROP TABLE IF EXISTS tb_friends");
        db.execSQL("DROP TABLE IF EXISTS tb_block_users;");
        db.execSQL("DROP TABLE IF EXISTS tb_chat_request_history");
        db.execSQL("DROP TABLE IF EXISTS tb_contact_users");
        db.execSQL("DROP TABLE IF EXISTS tb_vcalls");

        // Must run after the drops, because onCreate uses plain CREATE TABLE without IF NOT EXISTS
        // and would fail on any table still present.
        onCreate(db);
    }

    /**
     * Creates nine tables. tb_users takes the user ID itself as its primary key instead of an
     * autoincrement, which lets saveUser insert with an explicit fd_id and look rows up by it; the
     * user-ID columns in the other tables are declared TEXT although integer IDs are written into
     * them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Area Table
        db.execSQL("CREATE TABLE tb_areas (" +
                "fd_id INTEGER, " +
                "fd_name TEXT" +
                ");");

        // Motto Table
        db.execSQL("CREATE TABLE tb_mottos (" +
                "fd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fd_name TEXT" +
                ");");

        // Users Table
        db.execSQL("CREATE TABLE tb_users (" +
                "fd_id INTEGER PRIMARY KEY, " + // 유저 ID
                "fd_nickname TEXT, " +          // 유저 닉네임
                "fd_sex INTEGER, " +            // 유저 성별
                "fd_birth INTEGER, " +          // 유저 나이
                "fd_profile_image TEXT, " +     // 유저 프로필 사진 URL
                "fd_latitude FLOAT, " +         // 유저 위치 위도
                "fd_longitude FLOAT, " +        // 유저 위치 경도
                "flag TEXT, " +
                "country TEXT" +
                ");");

        // Messages Table
        db.execSQL("CREATE TABLE tb_messages (" +
                "fd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +    // 메시지 ID
                "fd_peer_user_id TEXT, " +   // 상대 유저 ID
                "fd_is_sent INTEGER, " +     // 이 메시지가 본인이 보낸 메시지가 아닐 경우 0, 본인이 보낸 메시지일 경우 1
                "fd_message TEXT, " +        // 메시지 본문
                "fd_is_image INTEGER, " +        // 메시지 종류
                "fd_time TEXT, " +           // 메시지 전송 시간
                "fd_status INTEGER, " +      // 메시지 상태 ( 읽음 or 읽지않음 )
                "fd_translate INTEGER" +
                ");");

        // Friend Table
        db.execSQL("CREATE TABLE tb_friends (" +
                "fd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fd_user_id TEXT, " +
                "fd_is_moment INTEGER" +
                ");");

        // Block Users Table
        db.execSQL("CREATE TABLE tb_block_users (" +
                "fd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fd_user_id TEXT" +
                ");");

        // Chat Request History Table
        db.execSQL("CREATE TABLE tb_chat_request_history (" +
                "fd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fd_peer_user_id TEXT, " +                       // 상대 유저 ID
                "fd_type INTEGER, " +
                "fd_time TEXT" +                                 // 시간
                ");");

        // Contact Users
        db.execSQL("CREATE TABLE tb_contact_users (" +
                "fd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fd_user_id TEXT" +                       // 유저 ID
                ");");

        // V Call Table
        db.execSQL("CREATE TABLE tb_vcalls (" +
                "fd_id INTEGER PRIMARY KEY AUTOINCREMENT, " +    // v call ID
                "fd_peer_user_id TEXT, " +                       // 전화한 유저 ID
                "fd_time TEXT, " +                               // 전화 걸은 시간
                "fd_status INTEGER" +                            // 0: 읽음, 1: 읽지않음
                ");");
    }

    /**
     * @return : 읽지않은 메시지들의 number
     */
    public int countUnreadMessages() {
        // Counts across every conversation; fd_status 1 is the unread value, the same one
        // markAllMessagesRead and markMessagesRead reset to 0.
        SQLiteDatabase database = this.getReadableDatabase();
        String sql = "SELECT COUNT(*) FROM tb_messages WHERE fd_status = 1;";
        Cursor cursor = database.rawQuery(sql, null);
        int result = 0;
        // COUNT(*) always yields exactly one row, so result stays 0 only when no message is
        // unread.
        if(cursor.moveToNext()) {
            result = cursor.getInt(0);
        }

        if(cursor != null)cursor.close();

        return result;
    }

    /**
     * 채팅 메세지를 DB에 추가
     * @param senderUserInfo : 유저 정보
     * @param type : 메세지 종류 ( 텍스트, 이미지 등 )
     * @param isSent : 내가 보냈는지 여부
     * @param body : 텍스트인 경우 : 텍스트 본문 사진인 경우 : 썸네일이나 원본 사진 URL
     * @param status : 메세지가 읽혔는지 여부
     * @return : 삽입된 row의 ID를 반환
     */
    public int insertMessage(UserInfo senderUserInfo, int type, boolean isSent, String body, int status) {
        // Stores only the peer's user ID, not the profile; listRecentMessages and
        // queryRecentMessages start from tb_users, so the user must also be saved through saveUser
        // for the conversation to appear in those lists.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_peer_user_id", senderUserInfo.userId);
        // Stored as 1 for own messages and 0 for received ones; the readers turn it back into a
        // boolean with == 1.
        values.put("fd_is_sent", isSent ? 1 : 0);
        values.put("fd_message", body);
        // The message type code goes into fd_is_image unchanged and is read back into
        // MessageInfo.type.
        values.put("fd_is_image", type);
        // The send time is taken now and stored as text in the device's default time zone;
        // queryRecentVCalls parses the same pattern back into a Date for calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        Date time = new Date();
        String timeString = dateFormat.format(time);
        values.put("fd_time", timeString);
        // status is expected to be a MessageStatus ordinal, since readers index
        // MessageStatus.values() with it; reordering that enum changes the meaning of stored rows.
        values.put("fd_status", status);
        // New rows always start with fd_translate 0, which queryMessages reads back as isDeleted
        // false.
        values.put("fd_translate", 0);
        // SQLiteDatabase.insert returns the new row ID, or -1 on failure, here narrowed to int.
        return (int) database.insert("tb_messages", null, values);
    }

    /**
     * 메시지 정보로 채팅 메세지를 DB에 추가
     * @param messageInfo : 메시지 정보
     * @return : 삽입된 row의 ID를 반환
     */
    public int insertMessage(MessageInfo messageInfo) {
        // Passes the status enum's ordinal, so the stored value follows the declaration order of
        // MessageInfo.MessageStatus.
        return insertMessage(messageInfo.sender, messageInfo.type, messageInfo.isMine, messageInfo.body, messageInfo.status.ordinal());
    }

    /**
     * 타임라인 친구가 아닌 친구들과의 최근 메시지 목록 반환
     * @param offset : 시작 위치
     * @param limit : 최대 개수
     * @return : 최근 메시지 리스트
     */
    public ArrayList<RecentMessageInfo> queryRecentMessages(int offset, int limit) {
        // Builds one entry per friend whose fd_is_moment is 0, newest friend row first and paged
        // by limit and offset, each carrying that friend's latest message.
        ArrayList<RecentMessageInfo> recentMessageInfoArrayList = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();

        String query = "";

        // MAX(tb_messages.fd_id) per user picks the newest message because IDs autoincrement, and
        // the LEFT JOIN keeps users with no messages. Columns are read back by position 0 to 9
        // below, so the SELECT order must match the getters.
        query += "SELECT MAX(tb_messages.fd_id) AS message_id, " +
                "tb_users.fd_id AS user_id, " +
                "tb_users.fd_nickname AS user_nickname, " +
                "tb_users.fd_sex AS user_sex, " +
                "tb_users.fd_birth AS user_age, " +
                "tb_users.fd_profile_image AS profile_image, " +
                "tb_users.fd_latitude AS user_latitude, " +
                "tb_users.fd_longitude AS user_longitude, " +
                "tb_users.flag AS user_longitude, " +
                "tb_users.country AS user_longitude " +
                "FROM tb_users Left JOIN tb_messages ON tb_messages.fd_peer_user_id = tb_users.fd_id ";
        // This inner join keeps only users that have a friend row; the WHERE clause then narrows
        // them to friends without the timeline flag.
        query += "JOIN tb_friends ON tb_users.fd_id = tb_friends.fd_user_id ";
        query += "WHERE tb_friends.fd_is_moment = 0 ";
        query += "GROUP BY tb_users.fd_id " +
                "ORDER BY tb_friends.fd_id desc " +
                "LIMIT  ";
        // limit and offset are appended as numbers; for example limit 20 and offset 40 return the
        // third page of 20 friends.
        query += limit + " OFFSET " + offset + "; ";
        Cursor cursor = database.rawQuery(query, null);
        while(cursor.moveToNext()) {
            RecentMessageInfo recentMessageInfo = new RecentMessageInfo();
            MessageInfo messageInfo = new MessageInfo();
            int messageID = cursor.getInt(0);
            UserInfo senderUser = new UserInfo();
            senderUser.userId = cursor.getInt(1);
            senderUser.nickname = cursor.getString(2);
            senderUser.sex = cursor.getInt(3);
            senderUser.birth = cursor.getInt(4);
            senderUser.profileImage = cursor.getString(5);
            senderUser.latitude = cursor.getFloat(6);
            senderUser.longitude = cursor.getFloat(7);
            senderUser.flag = cursor.getString(8);
            senderUser.country = cursor.getString(9);

            messageInfo.sender = senderUser;
            messageInfo.messageId = messageID;

            // The rest of the message is loaded by a second query on that ID; if no row matches,
            // the MessageInfo keeps only its sender and ID.
            if(messageID >= 0) {
                String messageQuery = "SELECT fd_is_sent, fd_message, fd_is_image, fd_time, fd_status FROM tb_messages WHERE fd_id = " + messageID;
                Cursor cursor2 = database.rawQuery(messageQuery, null);
                if(cursor2.moveToNext()) {
                    messageInfo.isMine = cursor2.getInt(0) == 1;
                    messageInfo.body = cursor2.getString(1);
                    messageInfo.type = cursor2.getInt(2);
                    messageInfo.time = cursor2.getString(3);
                    // The stored status ordinal indexes MessageStatus.values().
                    messageInfo.status = MessageInfo.MessageStatus.values()[cursor2.getInt(4)];
                }
                cursor2.close();
            }

            recentMessageInfo.message = messageInfo;
            recentMessageInfoArrayList.add(recentMessageInfo);
        }

        if(cursor != null)cursor.close();

        return recentMessageInfoArrayList;
    }

    /**
     * 메시지 기록에 있는 유저 리스트 반환
     * @return : 해당 유저 리스트
     */
    public ArrayList<RecentMessageInfo> listRecentMessages(boolean isMomentEnabled) {
        // Returns every cached user, each paired with the newest message exchanged with them and
        // how many of their messages are unread.
        ArrayList<RecentMessageInfo> recentMessageInfoArrayList = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();

        String query = "";

        // Both branches build the same SELECT; isMomentEnabled changes only whether tb_friends is
        // joined below. Column 10 is a correlated subquery that counts fd_status 1 rows for each
        // user on its own, so the message join does not inflate it.
        if(isMomentEnabled)
            query += "SELECT MAX(tb_messages.fd_id) AS message_id, " +
                "tb_users.fd_id AS user_id, " +
                "tb_users.fd_nickname AS user_nickname, " +
                "tb_users.fd_sex AS user_sex, " +
                "tb_users.fd_birth AS user_age, " +
                "tb_users.fd_profile_image AS profile_image, " +
                "tb_users.fd_latitude AS user_latitude, " +
                "tb_users.fd_longitude AS user_longitude, " +
                "tb_users.flag AS user_longitude, " +
                "tb_users.country AS user_longitude, " +
                    "(SELECT COUNT(*) AS unread_number FROM tb_messages WHERE tb_messages.fd_peer_user_id = tb_users.fd_id AND tb_messages.fd_status = 1) " +
                "FROM tb_users Left JOIN tb_messages ON tb_messages.fd_peer_user_id = tb_users.fd_id ";
        else
            query += "SELECT MAX(tb_messages.fd_id) AS message_id, " +
                    "tb_users.fd_id AS user_id, " +
                    "tb_users.fd_nickname AS user_nickname, " +
                    "tb_users.fd_sex AS user_sex, " +
                    "tb_users.fd_birth AS user_age, " +
                    "tb_users.fd_profile_image AS profile_image, " +
                    "tb_users.fd_latitude AS user_latitude, " +
                    "tb_users.fd_longitude AS user_longitude, " +
                    "tb_users.flag AS user_longitude, " +
                    "tb_users.country AS user_longitude, " +
                    "(SELECT COUNT(*) AS unread_number FROM tb_messages WHERE tb_messages.fd_peer_user_id = tb_users.fd_id AND tb_messages.fd_status = 1) " +
                    "FROM tb_users Left JOIN tb_messages ON tb_messages.fd_peer_user_id = tb_users.fd_id ";

        // The friends join is a LEFT JOIN with no WHERE clause on it, so users without a friend
        // row are still listed.
        if(isMomentEnabled) query += "Left JOIN tb_friends ON tb_users.fd_id = tb_friends.fd_user_id ";
        // fd_id <> 0 evaluates to 0 for user ID 0 and 1 for everyone else, so user 0 sorts first.
        // Because the select uses MAX, SQLite takes the bare tb_messages.fd_id from the row
        // holding that maximum, so the rest follow newest conversation first; users with no
        // messages have NULL there and sort last in descending order.
        query += "GROUP BY tb_users.fd_id " +
                "ORDER BY tb_users.fd_id <> 0, " +
                "tb_messages.fd_id desc;";
        Cursor cursor = database.rawQuery(query, null);
        while(cursor.moveToNext()) {
            RecentMessageInfo recentMessageInfo = new RecentMessageInfo();
            MessageInfo messageInfo = new MessageInfo();
            int messageID = cursor.getInt(0);
            UserInfo senderUser = new UserInfo();
            senderUser.userId = cursor.getInt(1);
            senderUser.nickname = cursor.getString(2);
            senderUser.sex = cursor.getInt(3);
            senderUser.birth = cursor.getInt(4);
            senderUser.profileImage = cursor.getString(5);
            senderUser.latitude = cursor.getFloat(6);
            senderUser.longitude = cursor.getFloat(7);
            senderUser.flag = cursor.getString(8);
            senderUser.country = cursor.getString(9);

            messageInfo.sender = senderUser;
            messageInfo.messageId = messageID;

            // Column 10 is the per-user unread count from the subquery.
            recentMessageInfo.unreadCount = cursor.getInt(10);

            // Same second lookup as in queryRecentMessages, filling body, type, time, direction
            // and status from the newest message row.
            if(messageID >= 0) {
                String messageQuery = "SELECT fd_is_sent, fd_message, fd_is_image, fd_time, fd_status FROM tb_messages WHERE fd_id = " + messageID;
                Cursor cursor2 = database.rawQuery(messageQuery, null);
                if(cursor2.moveToNext()) {
                    messageInfo.isMine = cursor2.getInt(0) == 1;
                    messageInfo.body = cursor2.getString(1);
                    messageInfo.type = cursor2.getInt(2);
                    messageInfo.time = cursor2.getString(3);
                    messageInfo.status = MessageInfo.MessageStatus.values()[cursor2.getInt(4)];
                }
                cursor2.close();
            }
            recentMessageInfo.message = messageInfo;
            recentMessageInfoArrayList.add(recentMessageInfo);
        }

        if(cursor != null)cursor.close();

        return recentMessageInfoArrayList;
    }

    /**
     * 영상 통화 기록을 DB에 추가 (유저 정보도 함께 저장)
     * @param senderUserInfo : 유저 정보
     * @param status : 0: 읽음, 1: 읽지않음
     */
    public void insertVCall(UserInfo senderUserInfo, int status) {
        // Saves or refreshes the caller's profile first, because queryRecentVCalls inner-joins
        // tb_users and would otherwise leave this call out.
        saveUser(senderUserInfo);

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_peer_user_id", senderUserInfo.userId);
        // Same text pattern that queryRecentVCalls later parses back into a Date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        Date time = new Date();
        String timeString = dateFormat.format(time);
        values.put("fd_time", timeString);
        // A status of 1 marks the call unread, as counted by countUnreadVCalls and reset to 0 by
        // the mark-read methods.
        values.put("fd_status", status);
        database.insert("tb_vcalls", null, values);
    }

    /**
     * 친구 추가
     * @param senderUserInfo : 유저 정보
     * @param momentEnabled : 친구 타임라인 사용 여부
     */
    public void insertFriend(UserInfo senderUserInfo, boolean momentEnabled) {
        // Inserts without checking for an existing row, so a repeated call adds another friend row
        // for the same user; deleteFriend removes all of them together. fd_is_moment 1 puts the
        // friend in getMomentFriendIds, while 0 puts them in queryRecentMessages.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_user_id", senderUserInfo.userId);
        values.put("fd_is_moment", momentEnabled ? 1 : 0);
        database.insert("tb_friends", null, values);
    }

    /**
     * 유저를 DB에 저장
     * @param userInfo : 유저 정보
     * @return : 성공 여부
     */
    public boolean saveUser(UserInfo userInfo) {
        // Upserts by user ID: this lookup decides between update and insert, so saving the same
        // user again refreshes the existing row instead of adding one.
        String query = "SELECT * FROM tb_users WHERE fd_id = " + userInfo.userId;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);
        boolean result = false;
        if(cursor.moveToNext()) result = true;

        if(cursor != null)cursor.close();

        database = this.getWritableDatabase();

        if(result) {
            // The update rewrites every profile column except the ID from userInfo.
            ContentValues updateValues = new ContentValues();
            updateValues.put("fd_nickname", userInfo.nickname);
            updateValues.put("fd_sex", userInfo.sex);
            updateValues.put("fd_birth", userInfo.birth);
            updateValues.put("fd_profile_image", userInfo.profileImage);
            updateValues.put("fd_latitude", userInfo.latitude);
            updateValues.put("fd_longitude", userInfo.longitude);
            updateValues.put("flag", userInfo.flag);
            updateValues.put("country", userInfo.country);
            database.update("tb_users", updateValues, "fd_id=?", new String[]{String.valueOf(userInfo.userId)});
        }
        else {
            ContentValues insertValues = new ContentValues();
            // The insert sets fd_id explicitly, using the user's own ID as the primary key.
            insertValues.put("fd_id", userInfo.userId);
            insertValues.put("fd_nickname", userInfo.nickname);
            insertValues.put("fd_sex", userInfo.sex);
            insertValues.put("fd_birth", userInfo.birth);
            insertValues.put("fd_profile_image", userInfo.profileImage);
            insertValues.put("fd_latitude", userInfo.latitude);
            insertValues.put("fd_longitude", userInfo.longitude);
            insertValues.put("flag", userInfo.flag);
            insertValues.put("country", userInfo.country);
            database.insert("tb_users", null, insertValues);
        }

        // Returns true in every case.
        return true;
    }

    /**
     * 해당 유저와의 메시지 목록 반환
     * @param user : 해당 유저
     * @return : 메시지 리스트
     */
    public ArrayList<MessageInfo> queryMessages(UserInfo user) {
        ArrayList<MessageInfo> messageInfoArrayList = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        // Returns all messages with this user in the order SQLite produces, since no ORDER BY is
        // given; each MessageInfo shares the passed user object as its sender.
        String query = "SELECT fd_id, fd_peer_user_id, fd_is_sent, fd_message, fd_is_image, fd_time, fd_status, fd_translate FROM tb_messages " +
                "WHERE fd_peer_user_id = ?";
        // The ID is bound as a string and compared with the TEXT column where insertMessage stored
        // it.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(user.userId)});
        while(cursor.moveToNext()) {
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.sender = user;
            messageInfo.messageId = cursor.getInt(0);
            messageInfo.isMine = cursor.getInt(2) == 1;
            messageInfo.body = cursor.getString(3);
            messageInfo.type = cursor.getInt(4);
            messageInfo.time = cursor.getString(5);
            messageInfo.status = MessageInfo.MessageStatus.values()[cursor.getInt(6)];
            // fd_translate is read into isDeleted, with 1 meaning true.
            messageInfo.isDeleted = cursor.getInt(7) == 1;

            messageInfoArrayList.add(messageInfo);
        }

        if(cursor != null)cursor.close();

        return messageInfoArrayList;
    }

    /**
     * tb_messages, tb_user에서 쓸모없는 값들 삭제
     */
    public void deleteOrphanData() {
        // Removes messages and cached users whose ID has no row in tb_friends. Call rows are kept,
        // but a call whose user row is deleted here drops out of queryRecentVCalls, which
        // inner-joins tb_users.
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("tb_messages", "fd_peer_user_id NOT IN (SELECT fd_user_id FROM tb_friends)", null);
        database.delete("tb_users", "fd_id NOT IN (SELECT fd_user_id FROM tb_friends)", null);
    }

    /**
     * 친구 목록 초기화
     */
    public void clearFriends() {
        SQLiteDatabase database = this.getWritableDatabase();
        // fd_id > 0 matches every autoincrement row, so all friends are removed; their messages
        // and profiles stay until deleteOrphanData runs.
        database.delete("tb_friends", "fd_id > 0", null);
    }

    /**
     * 하나의 유저와의 모든 메시지 삭제
     * @param user : 해당 유저
     */
    public void deleteMessages(UserInfo user) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Removes only that user's messages; their profile and friend rows remain.
        database.delete("tb_messages", "fd_peer_user_id = ?", new String[]{String.valueOf(user.userId)});
    }

    /**
     * Deletes every chat message, then the cached users that no friend row keeps.
     */
    public void deleteAllMessages() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("tb_messages", null, null);
        // Runs after the full delete, so its own message delete finds nothing left and only users
        // outside tb_friends are removed.
        deleteOrphanData();
    }

    /**
     * 모든 메세지 읽음 처리
     */
    public void markAllMessagesRead() {
        // Changes every unread (1) message to read (0); rows already at 0 are left untouched.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_status", 0);
        database.update("tb_messages", values, "fd_status=?", new String[]{"1"});
    }

    /**
     * 하나의 채팅방 메세지 읽음 처리
     * @param user : 유저
     */
    public void markMessagesRead(UserInfo user) {
        // Same change as markAllMessagesRead, limited to one peer's messages.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_status", 0);
        database.update("tb_messages", values, "fd_status=? AND fd_peer_user_id = ?", new String[]{"1", String.valueOf(user.userId)});
    }

    /**
     * 친구 타임라인 사용 가능한 친구들 ID 받아오기
     * @return : Friend ID Array
     */
    public ArrayList<Integer> getMomentFriendIds() {
        ArrayList<Integer> returnValues = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        // A user whose friend row was inserted twice with the flag set appears twice in this list.
        String query = "SELECT fd_user_id FROM tb_friends WHERE fd_is_moment = 1;";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            returnValues.add(cursor.getInt(0));
        }
        if (cursor != null) cursor.close();

        return returnValues;
    }

    /**
     * 친구 삭제
     * @param user : 유저
     */
    public void deleteFriend(UserInfo user) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Removes every friend row for the user; cached messages and profile stay until
        // deleteOrphanData.
        database.delete("tb_friends", "fd_user_id=?", new String[]{String.valueOf(user.userId)});
    }

    /**
     * 수신된 v call 유저 리스트 반환
     * @return : 해당 유저 리스트
     */
    public ArrayList<RecentVCallInfo> queryRecentVCalls() {
        // Groups calls by caller, keeps the newest call ID per caller with MAX, and attaches the
        // caller's profile and unread call count; the inner join drops calls whose caller has no
        // tb_users row. Ordering by the bare tb_vcalls.fd_id, which SQLite takes from the MAX row,
        // lists callers newest call first.
        ArrayList<RecentVCallInfo> recentVCallInfoArrayList = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();

        String query = "";

        query += "SELECT MAX(tb_vcalls.fd_id) AS vcall_id, " +
                "tb_users.fd_id AS user_id, " +
                "tb_users.fd_nickname AS user_nickname, " +
                "tb_users.fd_sex AS user_sex, " +
                "tb_users.fd_birth AS user_age, " +
                "tb_users.fd_profile_image AS profile_image, " +
                "tb_users.fd_latitude AS user_latitude, " +
                "tb_users.fd_longitude AS user_longitude, " +
                "tb_users.flag, " +
                "tb_users.country, " +
                "(SELECT COUNT(*) AS unread_number FROM tb_vcalls WHERE tb_vcalls.fd_peer_user_id = tb_users.fd_id AND tb_vcalls.fd_status = 1) " +
                "FROM tb_vcalls JOIN tb_users ON tb_vcalls.fd_peer_user_id = tb_users.fd_id " +
                "GROUP BY tb_vcalls.fd_peer_user_id " +
                "ORDER BY tb_vcalls.fd_id desc;";
        Cursor cursor = database.rawQuery(query, null);
        while(cursor.moveToNext()) {
            RecentVCallInfo recentVCallInfo = new RecentVCallInfo();
            VCallInfo vCallInfo = new VCallInfo();
            int vCallId = cursor.getInt(0);
            UserInfo senderUser = new UserInfo();
            senderUser.userId = cursor.getInt(1);
            senderUser.nickname = cursor.getString(2);
            senderUser.sex = cursor.getInt(3);
            senderUser.birth = cursor.getInt(4);
            senderUser.profileImage = cursor.getString(5);
            senderUser.latitude = cursor.getFloat(6);
            senderUser.longitude = cursor.getFloat(7);
            senderUser.flag = cursor.getString(8);
            senderUser.country = cursor.getString(9);

            vCallInfo.user = senderUser;

            // Column 10 counts this caller's calls still at status 1.
            recentVCallInfo.unreadCount = cursor.getInt(10);

            // A second query loads the time and status of that newest call.
            String vCallQuery = "SELECT fd_time, fd_status FROM tb_vcalls WHERE fd_id = " + vCallId;
            Cursor cursor2 = database.rawQuery(vCallQuery, null);
            if(cursor2.moveToNext()) {
                // Parses the text written by insertVCall with the same pattern, in the default
                // time zone; a value that cannot be parsed falls back to the current time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    vCallInfo.sentAt = simpleDateFormat.parse(cursor2.getString(0));
                } catch (ParseException e) {
                    vCallInfo.sentAt = new Date();
                }
                // The stored status indexes VCallStatus.values(); insertVCall stores 0 for read
                // and 1 for unread.
                vCallInfo.status = VCallInfo.VCallStatus.values()[cursor2.getInt(1)];
            }

            recentVCallInfo.call = vCallInfo;
            recentVCallInfoArrayList.add(recentVCallInfo);
            cursor2.close();
        }

        if(cursor != null)cursor.close();

        return recentVCallInfoArrayList;
    }

    /**
     * DB에 해당 유저가 친구인지 아닌지
     * @param user : 유저
     */
    public boolean isFriend(UserInfo user) {
        SQLiteDatabase database = this.getReadableDatabase();
        // Empty strings for groupBy, having and orderBy add no clauses; any matching friend row
        // makes the result true.
        Cursor cursor = database.query("tb_friends", new String[]{"fd_id"}, "fd_user_id=?", new String[]{String.valueOf(user.userId)}, "", "", "");
        boolean result = false;
        if(cursor.moveToNext()) {
            result = true;
        }
        if(cursor != null) cursor.close();

        return result;
    }

    /**
     * Video Call Table 초기화
     */
    public void clearVCalls() {
        SQLiteDatabase database = this.getWritableDatabase();
        // A null where clause deletes every call row.
        database.delete("tb_vcalls", null, null);
    }

    /**
     * 유저 차단 추가
     * @param user : 유저
     */
    public void insertBlockUser(UserInfo user) {
        // Inserts without a duplicate check; isBlocked only tests whether any row exists, and
        // deleteBlockUser removes all rows for the user.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_user_id", user.userId);
        database.insert("tb_block_users", null, values);
    }

    /**
     * 모든 Video Call 읽음처리
     */
    public void markAllVCallsRead() {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Changes every unread (1) call to read (0), for all callers.
        values.put("fd_status", 0);
        database.update("tb_vcalls", values, "fd_status=?", new String[]{"1"});
    }

    /**
     * 유저 차단 해제
     * @param user : 유저
     */
    public void deleteBlockUser(UserInfo user) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete("tb_block_users", "fd_user_id=?", new String[]{String.valueOf(user.userId)});
    }

    /**
     * 안읽은 Video Call의 수
     * @return : 수
     */
    public int countUnreadVCalls() {
        SQLiteDatabase database = this.getReadableDatabase();
        // COUNT(*) always yields one row, so the result is 0 when no call is at status 1.
        String sql = "SELECT COUNT(*) AS unread_number FROM tb_vcalls WHERE fd_status = 1;";
        Cursor cursor = database.rawQuery(sql, null);
        int result = 0;
        if(cursor.moveToNext()) {
            result = cursor.getInt(0);
        }

        if(cursor != null)cursor.close();

        return result;
    }

    /**
     * 차단한 사용자인지 아닌지 확인
     * @param user : 유저
     * @return : 해당 유저가 차단된 사람이면 true, 아니면 false
     */
    public boolean isBlocked(UserInfo user) {
        SQLiteDatabase database = this.getReadableDatabase();
        // Any block row for the user's ID makes the result true; the empty grouping and ordering
        // strings add no clauses.
        Cursor cursor = database.query("tb_block_users", new String[]{"fd_id"}, "fd_user_id=?", new String[]{String.valueOf(user.userId)}, "", "", "");
        boolean result = false;
        if(cursor.moveToNext()) {
            result = true;
        }
        if(cursor != null) cursor.close();

        return result;
    }

    /**
     * 해당 유저의 Video 전화 읽음처리
     * @param user : 유저
     */
    public void markVCallsRead(UserInfo user) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fd_status", 0);
        // Resets only this caller's unread calls, which lowers the unread count queryRecentVCalls
        // shows for them.
        database.update("tb_vcalls", values, "fd_status=? AND fd_peer_user_id = ?", new String[]{"1", String.valueOf(user.userId)});
    }
}
