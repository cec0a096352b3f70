/*
 * Serializable user record that is filled from two JSON shapes. fromJson and toJson share a plain
 * key set, while updateFromJson reads user_-prefixed keys. Display helpers derive age, distance
 * and sex labels from the stored fields, using string resources for the labels.
 */
package com.ixlefen.meeting.data;

import android.content.Context;

import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.v02.R;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable
{
    public int userId;
    public String profileImage;
    public String nickname;
    public String motto;
    public int sex;                     // 0 : male, otherwise female
    public int birth;                   // year of birth
    public float latitude;
    public float longitude;
    public String flag;
    public String country;
    public int point;
    public int busy;
    public boolean online;
    public boolean verified;

    /**
     * Reads the key set toJson writes, so the two round-trip these nine fields. On a bad or
     * missing key the error is logged and the partly filled object is returned, never null.
     */
    public static UserInfo fromJson(JSONObject data) {
        UserInfo result = new UserInfo();
        try {
            result.userId = data.getInt("uid");
            result.nickname = data.getString("nickname");
            result.profileImage = data.getString("profile_image");
            result.sex = data.getInt("sex");
            result.birth = data.getInt("birth");
            result.flag = data.getString("flag");
            result.country = data.getString("country");
            result.latitude = (float)data.getDouble("latitude");
            result.longitude = (float)data.getDouble("longitude");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Values outside 0 to 5000 km are shown as "???km".
     */
    public String getDistanceText(UserInfo me) {
        // Measured from me's coordinates. A NaN result fails both tests and also gives ???km.
        // 12.34 formats as "12.3km", with the default locale's decimal separator.
        float dist = AppUtils.sphericalDistanceKm(me.latitude, me.longitude, this.latitude, this.longitude);
        if (dist < 5000 && dist >= 0)
            return String.format("%.1fkm", dist);
        else
            return "???km";
    }

    public void updateFromJson(JSONObject jsonObj) throws JSONException {
        userId = jsonObj.getInt("uid");
        profileImage = jsonObj.getString("user_profile_image");
        nickname = jsonObj.getString("user_nickname");
        birth = jsonObj.getInt("user_birth");
        sex = jsonObj.getInt("user_sex");
        motto = jsonObj.getString("user_motto");
        flag = jsonObj.getString("user_flag");
        country = jsonObj.getString("user_country");
        // user_point is the only optional key here. Any other missing key throws, leaving the
        // fields set before it already overwritten.
        point = jsonObj.has("user_point") ? jsonObj.getInt("user_point") : 0;
        latitude = (float) jsonObj.getDouble("user_latitude");
        longitude = (float) jsonObj.getDouble("user_longitude");
        busy = jsonObj.getInt("user_busy");
        online = jsonObj.getString("user_online").equals("Y");
    }

    /**
     * Counts the birth year itself as age 1: born this year gives 1, and born 20 years earlier
     * gives 21.
     */
    public int getAge() {
        Calendar cal =  Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        return thisYear - birth + 1;
    }

    /**
     * Returns null rather than a partial object if any put fails; the float coordinates are
     * widened to double.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", userId);
            obj.put("nickname", nickname);
            obj.put("profile_image", profileImage);
            obj.put("sex", sex);
            obj.put("birth", birth);
            obj.put("flag", flag);
            obj.put("country", country);
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }

    /**
     * Any sex value other than 0 picks the female label; the three parts are joined with no
     * spaces.
     */
    public String getSexAndAge(Context ct) {
        return String.format("%s%d%s",
                ct.getString(sex == 0 ? R.string.common_sex_male : R.string.common_sex_female),
                getAge(),
                ct.getString(R.string.common_age));
    }

    public String getNicknameWithAge(Context ct) {
        return String.format("%s (%s %d)",
                nickname,
                ct.getString(sex == 0 ? R.string.common_sex_male : R.string.common_sex_female),
                getAge());
    }
}
