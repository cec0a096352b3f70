/*
 * Checks how MyInfo and UserInfo read the JSON that the Store helper builds, how MyInfo saves to
 * and loads from preferences, and how UserInfo formats the distance between two users.
 */
package com.ixlefen.meeting.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ixlefen.stub.Store;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The JSON and preference rules the login, profile and lists rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileJsonTest {

    /**
     * Builds one fixed profile, user 7 with 1200 points and 300 cash, which the tests below check
     * field by field.
     */
    private static JSONObject profile() throws JSONException {
        Store.User u = new Store.User();
        u.uid = 7;
        u.nickname = "Mina";
        u.point = 1200;
        u.cash = 300;
        u.online = true;
        return new Store().profileJson(u);
    }

    @Test
    public void profileNeedsEveryKeyButThePublicPoint() throws JSONException {
        MyInfo me = new MyInfo();
        me.updateFromJson(profile());
        assertEquals(7, me.userId);
        assertEquals(1200, me.point);
        // The user never sets a note price, so the 100 here comes from the settings part of the
        // profile JSON.
        assertEquals(100, me.noteSendPoint);
        assertTrue(me.online);

        JSONObject partial = profile();
        // With only one setting key removed, MyInfo.updateFromJson must throw JSONException, so a
        // profile with partial settings fails as a whole.
        partial.getJSONObject("app_setting").remove("reward_paypal_cash");
        try {
            new MyInfo().updateFromJson(partial);
            fail("a profile without its settings must not log in");
        } catch (JSONException expected) {
        }

        Store.User plain = new Store.User();
        plain.nickname = "Jun";
        JSONObject user = Store.userJson(plain);
        user.put("uid", 3);
        // A plain UserInfo, unlike MyInfo, accepts JSON without user_point: the point falls back
        // to 0, and online stays false because it is never set.
        user.remove("user_point");
        UserInfo other = new UserInfo();
        other.updateFromJson(user);
        assertEquals(0, other.point);
        assertFalse(other.online);
    }

    @Test
    public void savedProfileKeepsBalanceAndSettings() throws JSONException {
        Application app = RuntimeEnvironment.getApplication();
        MyInfo me = new MyInfo();
        me.updateFromJson(profile());
        // Changed after parsing, so the loaded false proves the saved value came back rather than
        // a default.
        me.alarmVideo = false;
        me.saveToPreferences(app);
        MyInfo loaded = MyInfo.load(app);
        assertFalse(loaded.alarmVideo);
        assertEquals(7, loaded.userId);
        assertTrue(loaded.isLoggedIn());
        assertEquals(1200, loaded.point);
        assertEquals(300, loaded.cash);
        assertEquals(100, loaded.noteSendPoint);
        // rejectTime is never set in this test; its 30 comes from the profile settings and must
        // survive the save.
        assertEquals(30, loaded.rejectTime);
    }

    @Test
    public void distanceIsShownInKilometres() {
        UserInfo seoul = new UserInfo(), busan = new UserInfo(), unknown = new UserInfo();
        seoul.latitude = 37.5665f;
        seoul.longitude = 126.978f;
        busan.latitude = 35.1796f;
        busan.longitude = 129.0756f;
        // Drops the "km" suffix and parses the number. The straight-line distance from Seoul to
        // Busan lies inside the 300 to 350 window, so the exact formula and rounding don't matter.
        float km = Float.parseFloat(busan.getDistanceText(seoul).replace("km", ""));
        assertTrue(km > 300 && km < 350);
        // A user whose coordinates were never set gets the placeholder text instead of a number.
        assertEquals("???km", unknown.getDistanceText(seoul));
    }
}
