/*
 * Extends the user record with account settings, balances and app setting values. updateFromJson
 * fills them from a server reply. saveToPreferences writes them to the private "UserInfo"
 * preferences file, and load rebuilds a fresh instance from it. The referrer pair is handled apart
 * from the rest: saveReferrer writes it, and the static getters read it without a full load.
 * isLoggedIn goes only by userId.
 */
package com.ixlefen.meeting.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfo extends UserInfo
{
    public int cash;
    public int status;
    public String email;
    public boolean sound;
    public boolean vibration;
    public boolean waiting;
    public int point2;
    public boolean alarmVideo;
    public int profileEventAttended;

    /**
     * Cost and reward values copied from the app_setting object of the server reply; each stays 0
     * until updateFromJson or load sets it.
     */
    public int noteSendPoint = 0;
    public int chatPointPerMinute = 0;
    public int chatCash = 0;
    public int checkinPoint = 0;
    public int talkCreatePoint = 0;
    public int momentCreatePoint = 0;
    public int profileEventPoint = 0;
    public int freeTime = 0;
    public int rejectTime = 0;
    public int reportBlind = 0;
    public int facebookLike = 0;
    public int facebookShare = 0;
    public int rewardBankCash = 0;
    public int rewardPaypalCash = 0;
    public int randomSex = 0;

    /**
     * Set from the bing_translate object of the server reply and persisted with the other
     * settings.
     */
    public String bingClientId = "";
    public String bingClientSecret = "";

    /**
     * Read by load but written only by saveReferrer, never by saveToPreferences.
     */
    public String referrerPath;
    public String referrerId;

    /** The history type (0 point, 1 cash) that the history screen opens with. */
    public int historyType = 0;

    /**
     * Every key missing from the file takes the default given here, so a never-saved file yields
     * uid -1 and isLoggedIn false. Fields that saveToPreferences does not write (point2,
     * profileEventPoint, both reward cash values, historyType, busy, online, verified) keep their
     * field defaults on the loaded instance.
     */
    public static MyInfo load(Context ctx) {
        SharedPreferences info = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if (info != null) {
            MyInfo user = new MyInfo();
            user.userId = info.getInt("uid", -1);
            user.nickname = info.getString("nickname", "");
            user.email = info.getString("email", "");
            user.profileImage = info.getString("profile_image", "");
            user.sex = info.getInt("sex", -1);
            user.birth = info.getInt("birth", -1);
            user.motto = info.getString("motto", "");
            user.flag = info.getString("flag", "");
            user.country = info.getString("country", "");
            user.point = info.getInt("point", 0);
            user.cash = info.getInt("cash", 0);
            user.status = info.getInt("status", 0);
            user.latitude = info.getFloat("latitude", (float) 0.0);
            user.longitude = info.getFloat("longitude", (float) 0.0);
            user.sound = info.getBoolean("sound", true);
            user.vibration = info.getBoolean("vibration", true);
            user.alarmVideo = info.getBoolean("alarm_video", true);
            user.waiting = info.getBoolean("waiting", false);
            user.profileEventAttended = info.getInt("profile_event_attended", 0);
            user.referrerPath = info.getString("ReferrerPath", "");
            user.referrerId = info.getString("ReferrerID", "");
            user.noteSendPoint = info.getInt("NoteSendPoint", 0);
            user.chatPointPerMinute = info.getInt("ChatPointPerMinute", 0);
            user.chatCash = info.getInt("ChatCash", 0);
            user.checkinPoint = info.getInt("CheckinPoint", 0);
            user.talkCreatePoint = info.getInt("TalkCreatePoint", 0);
            user.momentCreatePoint = info.getInt("MomentCreatePoint", 0);
            user.freeTime = info.getInt("FreeTime", 0);
            user.rejectTime = info.getInt("RejectTime", 0);
            user.reportBlind = info.getInt("ReportBlind", 0);
            user.facebookLike = info.getInt("FacebookLike", 0);
            user.facebookShare = info.getInt("FacebookShare", 0);
            user.randomSex = info.getInt("RandomSex", 0);
            user.bingClientId = info.getString("BingClientId", "");
            // This key must match the one saveToPreferences writes letter for letter, case
            // included, or the value reads back empty.
            user.bingClientSecret = info.getString("BingCLientSecret", "");
            return user;
        }
        return null;
    }

    /**
     * Reads one key without building a whole MyInfo; returns an empty string when nothing was
     * saved.
     */
    public static String getReferrerPath(Context ctx) {
        return ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("ReferrerPath", "");
    }

    public static String getReferrerId(Context ctx) {
        return ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("ReferrerID", "");
    }

    /**
     * Writes the same keys load reads, except the referrer pair. A null string field is stored as
     * a removal, so load then returns its empty default. commit() writes synchronously on the
     * calling thread, and its boolean result is ignored.
     */
    public void saveToPreferences(Context ctx) {
        SharedPreferences info = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putInt("uid", userId);
        editor.putString("nickname", nickname);
        editor.putString("email", email);
        editor.putString("profile_image", profileImage);
        editor.putInt("sex", sex);
        editor.putInt("birth", birth);
        editor.putString("motto", motto);
        editor.putString("flag", flag);
        editor.putString("country", country);
        editor.putInt("point", point);
        editor.putInt("cash", cash);
        editor.putInt("status", status);
        editor.putFloat("latitude", latitude);
        editor.putFloat("longitude", longitude);
        editor.putBoolean("sound", sound);
        editor.putBoolean("vibration", vibration);
        editor.putBoolean("alarm_video", alarmVideo);
        editor.putBoolean("waiting", waiting);
        editor.putInt("profile_event_attended", profileEventAttended);
        editor.putInt("NoteSendPoint", noteSendPoint);
        editor.putInt("ChatPointPerMinute", chatPointPerMinute);
        editor.putInt("ChatCash", chatCash);
        editor.putInt("CheckinPoint", checkinPoint);
        editor.putInt("TalkCreatePoint", talkCreatePoint);
        editor.putInt("MomentCreatePoint", momentCreatePoint);
        editor.putInt("FreeTime", freeTime);
        editor.putInt("RejectTime", rejectTime);
        editor.putInt("ReportBlind", reportBlind);
        editor.putInt("FacebookLike", facebookLike);
        editor.putInt("FacebookShare", facebookShare);
        editor.putInt("RandomSex", randomSex);
        editor.putString("BingClientId", bingClientId);
        editor.putString("BingCLientSecret", bingClientSecret);
        editor.commit();
    }

    /**
     * Runs the parent fill first, then the account fields and the nested bing_translate and
     * app_setting objects. Every key here is required. A missing one throws JSONException partway,
     * leaving earlier fields updated and later ones unchanged. Each flag becomes true only for the
     * exact string "Y".
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        super.updateFromJson(json);

        // The parent treats user_point as optional, but this read throws when the key is missing.
        // A reply without user_point therefore fails here even though super succeeded.
        point2 = json.getInt("user_point");
        cash = json.getInt("user_cash");
        status = json.getInt("user_status");
        email = json.getString("user_email");
        sound = json.getString("user_sound").equals("Y");
        vibration = json.getString("user_vibration").equals("Y");
        alarmVideo = json.getString("user_alarm_video").equals("Y");
        waiting = json.getString("user_waiting").equals("Y");
        profileEventAttended = json.getInt("profile_event_attended");

        JSONObject data = json.getJSONObject("bing_translate");
        bingClientId = data.getString("client_id");
        bingClientSecret = data.getString("client_secret");

        data = json.getJSONObject("app_setting");
        noteSendPoint = data.getInt("point_note");
        chatPointPerMinute = data.getInt("point_video_per_minute");
        chatCash = data.getInt("cash_video");
        checkinPoint = data.getInt("point_checkin");
        talkCreatePoint = data.getInt("point_talk");
        momentCreatePoint = data.getInt("point_moment");
        profileEventPoint = data.getInt("point_profile_event");
        freeTime = data.getInt("free_time");
        rejectTime = data.getInt("reject_time");
        reportBlind = data.getInt("report_blind");
        facebookLike = data.getInt("facebook_like");
        facebookShare = data.getInt("facebook_share");
        rewardBankCash = data.getInt("reward_bank_cash");
        rewardPaypalCash = data.getInt("reward_paypal_cash");
        facebookShare = data.getInt("facebook_share");
        randomSex = data.getInt("random_sex");
    }

    /**
     * Both 0 and the -1 that load uses for a missing uid count as logged out.
     */
    public boolean isLoggedIn() {
        return (userId > 0);
    }

    /**
     * Persists only the two referrer values, so call it after setting referrerPath and referrerId.
     */
    public void saveReferrer(Context ctx) {
        SharedPreferences info = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString("ReferrerPath", referrerPath);
        editor.putString("ReferrerID", referrerId);
        editor.commit();
    }
}
