package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.HttpManager;
import com.ixlefen.stub.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSyncListTest {

    /**
     * Runs OkHttp's calls on the main looper: off Android, Retrofit answers on OkHttp's thread, while
     * on a device its callbacks come on the main thread.
     */
    private static final class MainLooperExecutor extends AbstractExecutorService {
        private final Handler handler = new Handler(Looper.getMainLooper());
        public void execute(Runnable r) { handler.post(r); }
        public void shutdown() {}
        public List<Runnable> shutdownNow() { return Collections.emptyList(); }
        public boolean isShutdown() { return false; }
        public boolean isTerminated() { return false; }
        public boolean awaitTermination(long t, TimeUnit u) { return true; }
    }

    @Test
    public void sessionOpensTheListWithTheServersAds() throws Exception {
        AdServer.start();
        HttpManager.getInstance().setClient(new OkHttpClient.Builder().dispatcher(new Dispatcher(new MainLooperExecutor())).build());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle meta = new Bundle();
        meta.putInt("adsync_partner_no", 1001);
        meta.putInt("adsync_pub_idx", 1);
        meta.putInt("title_bar_color", 0xFF3366CC);
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData = meta;

        BrabelorSession.init(host);
        BrabelorSession.setMarket("google");
        BrabelorSession.setUserId("7");
        BrabelorSession.showAdsyncList(host, "Free points");

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AdSyncList.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("com.brabelor.partner_no"));

        AdSyncList list = Robolectric.buildActivity(AdSyncList.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isFinishing());

        TextView title = list.findViewById(R.id.as2_sdk_title);
        assertEquals("Free points", title.getText().toString());
        RecyclerView rv = list.findViewById(R.id.as2_sdk_ad_list);
        assertNotNull(rv.getAdapter());
        // header + 4 ads + 1 banner + footer
        assertEquals(7, rv.getAdapter().getItemCount());
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        collectTexts(rv, texts);
        assertTrue(texts.toString(), texts.contains("캔디 팡팡 설치하고 실행하기"));
        assertTrue(texts.toString(), texts.contains("1,200"));

        // the install check was reported: no listed package is installed here
        assertEquals(Boolean.FALSE, AdServer.get().user("7").installed.get("com.example.candypang"));

        // a tap on the sign-up ad (no install to register) opens its page for this user
        View row = findRowWith(rv, "쇼핑몰 회원가입");
        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(FreePangPang.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("com.brabelor.ad_no", 0));
        FreePangPang page = Robolectric.buildActivity(FreePangPang.class, detail).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Free points", ((TextView) root.getChildAt(0)).getText().toString());
        String url = shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl();
        assertTrue(url, url.contains("/partner/cpn_detail.php?ad_no=102") && url.contains("uid_num=7"));
    }

    private static View findRowWith(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(rv.getChildAt(i), texts);
            if (texts.contains(text)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
