package com.ixlefen.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixlefen.meeting.net.Net;
import com.ixlefen.stub.AdServer;
import com.ixlefen.stub.ApiServer;
import com.ixlefen.stub.Store;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the stand-in API and ad servers (started before the app's Net and CSyncApi classes read
 * their hosts), this device's id, and waiting for the app's network replies on the main looper.
 */
public final class TestSupport {
    /**
     * Set once when the class loads. The tests' static imports load it before any activity is
     * built.
     */
    public static final ApiServer SERVER;

    static {
        try {
            // A start failure fails class initialisation, so every test that touches TestSupport
            // fails.
            SERVER = ApiServer.start();
            AdServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Grants the app's runtime permissions and makes this device report the given id. */
    public static void useDevice(String deviceId) {
        Application app = RuntimeEnvironment.getApplication();
        // Granting everything up front lets screens go past their permission requests.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The app reads the device id from TelephonyManager, and the server keys users by that id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
    }

    /**
     * A user registered for this device and logged in through the app's own login call, as the
     * splash screen does it.
     */
    public static Store.User signIn(String deviceId, String nickname, int sex) {
        useDevice(deviceId);
        Store.User user = SERVER.register(deviceId, nickname, sex);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback hand back its result.
        final Net.LoginResponse[] reply = new Net.LoginResponse[1];
        app.net.login(app, deviceId, "token-" + deviceId, "", "", new Net.NetCallback() {
            @Override
            public void onSuccess(Net.NetResponse result) {
                reply[0] = (Net.LoginResponse) result;
            }

            @Override
            public void onError(int code, String msg) {
                // This is thrown from inside the looper run in waitUntil, so the test fails there.
                throw new AssertionError("login failed: " + code + " " + msg);
            }
        });
        waitUntil("login", () -> reply[0] != null);
        // Storing the reply in the app and its preferences makes screens built later start logged
        // in.
        app.myInfo = reply[0].myInfo;
        app.myInfo.saveToPreferences(app);
        return user;
    }

    /** Calls the API stand-in as another device would (another user's app), returning the reply. */
    public static JSONObject api(String deviceId, String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments alternate key, value. For example, ("uid", "7", "sort", "4") becomes
        // uid=7&sort=4. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "api/" + path).openConnection();
        c.setDoOutput(true);
        // The device id goes in the App-Did header, not in the form.
        c.setRequestProperty("App-Did", deviceId);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException for error statuses, so only successful replies are
        // parsed.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Clicks a view as a user does, then lets the main looper run what the click posted. */
    public static void click(android.view.View view) {
        view.performClick();
        // idle() runs only tasks already due. Delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds;
     * fails after twenty seconds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is measured by wall clock, not by the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advancing the looper by 20 ms and then sleeping 20 ms keeps both delayed tasks and
            // replies posted from network threads moving.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private TestSupport() {
    }
}
