package com.kakao.kakaolink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.ixlefen.stub.KakaoServer;
import com.kakao.kakaolink.template.ScrapRequest;
import com.kakao.network.ApiConfig;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KakaoLinkManagerTest {

    private static final String TALK = "com.kakao.talk";

    private Application app;
    private String appKey;
    /**
     * Both outcomes are kept in atomic holders because the callback may run off the test thread.
     * awaitCallback polls them.
     */
    private final AtomicReference<LinkResult> sent = new AtomicReference<>();
    private final AtomicReference<ErrorResult> failed = new AtomicReference<>();
    private final ResponseCallback<LinkResult> callback = new ResponseCallback<LinkResult>() {
        @Override
        public void onFailure(ErrorResult errorResult) {
            failed.set(errorResult);
        }

        @Override
        public void onSuccess(LinkResult result) {
            sent.set(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Runs before each test so a server is up before any template is registered or any link is
        // sent.
        KakaoServer.start();
        app = RuntimeEnvironment.getApplication();
        // the app key from the manifest meta-data; a test key when the manifest has none
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The package may have no meta-data bundle at all. In that case one is created, so a key
        // can be put in.
        if (info.metaData == null) info.metaData = new Bundle();
        if (info.metaData.getString(ApiConfig.APP_KEY_META_DATA) == null) {
            info.metaData.putString(ApiConfig.APP_KEY_META_DATA, "test-app-key");
        }
        appKey = info.metaData.getString(ApiConfig.APP_KEY_META_DATA);
    }

    private void installKakaoTalk() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo talk = new PackageInfo();
        talk.packageName = TALK;
        talk.versionCode = 1400255;
        talk.applicationInfo = new ApplicationInfo();
        talk.applicationInfo.packageName = TALK;
        pm.installPackage(talk);
        ComponentName activity = new ComponentName(TALK, TALK + ".LinkActivity");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("kakaolink");
        filter.addDataAuthority("send", null);
        pm.addIntentFilterForActivity(activity, filter);
    }

    /**
     * Polls for up to 20 seconds, idling the main looper so posted callbacks run, and sleeps 10 ms
     * between rounds. On timeout it just returns, and the assertions that follow fail.
     */
    private void awaitCallback() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (sent.get() == null && failed.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void validTemplateStartsKakaoTalkWithItsArguments() throws Exception {
        JSONObject template = new JSONObject()
                .put("title", "${nickname} invites you to a video chat")
                .put("link", new JSONObject().put("web_url", "https://meeting.example/u/${uid}"));
        // The template is stored under this test's app key and id "1001", so only that pair is
        // found by the server.
        KakaoServer.registerTemplate(appKey, "1001", template);
        installKakaoTalk();
        Map<String, String> args = new HashMap<>();
        args.put("nickname", "Ann");
        args.put("uid", "42");

        KakaoLinkManager.getInstance().sendLink(app, "1001", args, callback);
        awaitCallback();

        // On failure, the assertion message is the error text, so a broken send shows why it
        // broke.
        assertNull(failed.get() == null ? null : failed.get().getErrorMessage(), failed.get());
        assertNotNull(sent.get());
        assertEquals(template.toString(), sent.get().getTemplateObj().toString());
        assertEquals("Ann", sent.get().getTemplateArgs().getString("nickname"));
        // getNextStartedActivity takes the intent off the queue, so each started activity is seen
        // once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(TALK, TALK + ".LinkActivity"), intent.getComponent());
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        Uri uri = intent.getData();
        assertEquals(appKey, uri.getQueryParameter("appkey"));
        assertEquals("1001", uri.getQueryParameter("template_id"));
        JSONObject sentArgs = new JSONObject(uri.getQueryParameter("template_args"));
        assertEquals("Ann", sentArgs.getString("nickname"));
        assertEquals("42", sentArgs.getString("uid"));
        assertEquals(template.toString(), new JSONObject(uri.getQueryParameter("template_json")).toString());

        // a template the app never registered is refused by the server
        failed.set(null);
        sent.set(null);
        KakaoLinkManager.getInstance().sendLink(app, "999", args, callback);
        awaitCallback();
        assertNull(sent.get());
        assertEquals("HTTP 400: no template 999 for this app", failed.get().getErrorMessage());
    }

    @Test
    public void scrapRequestAsksForItsPage() {
        ScrapRequest request = new ScrapRequest(ApiConfig.fromContext(app), "https://meeting.example/u/42");
        assertEquals("https://meeting.example/u/42", Uri.parse(request.getUrl()).getQueryParameter("request_url"));
    }

    @Test
    public void withoutKakaoTalkTheNotInstalledMessageComesBack() {
        // KakaoTalk is not installed here, and the arguments are null. The assertions follow
        // without awaitCallback, so the failure has to reach the callback before sendLink returns.
        KakaoLinkManager.getInstance().sendLink(app, "1001", null, callback);

        assertNull(sent.get());
        assertEquals(app.getString(com.kakao.sdk.R.string.com_kakao_alert_install_kakaotalk),
                failed.get().getErrorMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
