/*
 * These are Robolectric tests of the ad list. The first starts AdSyncList from the session's own
 * intent with the advertising id extra replaced, and expects it to finish at once with a toast.
 * The second loads a fragment list from the stub AdServer, clicks an install ad, and checks the
 * CPI the server records and the extras of the page that opens. The third checks that an intent
 * command for an installed package with no activities starts nothing.
 */
package com.brabelor.lib;

import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brabelor.R;
import com.ixlefen.stub.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSyncListTest {

    @Test
    public void listClosesWhenTheAdvertisingIdChangedSinceTheSessionSavedIt() throws Exception {
        AdServer.start(); // before CSyncApi reads its host, for the tests that follow in this JVM
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrabelorSession.init(host);
        BrabelorSession.setUserId("7");
        BrabelorSession.showAdsyncList(host, "Free points");
        // The intent that showAdsyncList started is reused, so the list gets the session's extras
        // with only the advertising id overridden.
        Intent started = shadowOf(host).getNextStartedActivity();

        AdSyncList list = Robolectric.buildActivity(AdSyncList.class, started.putExtra("com.brabelor.advertising_id", "reset-id")).create().get();
        // The list finishes during create, before it is ever shown.
        assertTrue(list.isFinishing());
        assertEquals("속성변경으로 광고가 종료됩니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fragmentListInAHostWithoutMetaDataOpensAnInstallAdsPage() throws Exception {
        AdServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Clears the app's manifest metadata, which is the host case this test covers.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // The stored id matches the first argument passed to the fragment.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_adver_id", "ad-1").commit();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                AdSyncFragment.newInstance("ad-1", "1001", "af-1", "1", "dev-1", "Free points", "cust-9", true)).commitNow();
        RecyclerView rv = host.findViewById(R.id.as2_sdk_ad_list);
        // The list loads its ads asynchronously, so the test polls until an adapter is set.
        waitUntil("ad list", () -> rv.getAdapter() != null);
        // Without an explicit measure and layout, the RecyclerView would create no child views and
        // the loop would find nothing to click.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);

        // the install ad registers its CPI, then opens its page with the fragment's ids
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.ad_title);
            if (title != null && title.getText().toString().equals("캔디 팡팡 설치하고 실행하기")) click(rv.getChildAt(i));
        }
        // The test waits for both the server-side CPI record for user af-1 and a started activity,
        // since either one may come first.
        waitUntil("ad page", () -> AdServer.get().user("af-1").cpi.contains(101) && shadowOf(host).peekNextStartedActivity() != null);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(FreePangPang.class.getName(), page.getComponent().getClassName());
        // 101 is the ad number the server recorded. cust-9 and the true flag come from the
        // fragment's arguments.
        assertEquals(101, page.getIntExtra("com.brabelor.ad_no", 0));
        assertEquals("cust-9", page.getStringExtra("com.brabelor.cust_id"));
        assertTrue(page.getBooleanExtra("com.brabelor.test", false));
    }

    @Test
    public void intentCommandForAnAppWithoutLauncherOpensNothing() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo widget = new PackageInfo();
        widget.packageName = "com.example.widget";
        widget.applicationInfo = new ApplicationInfo();
        widget.applicationInfo.packageName = widget.packageName;
        // The package is installed with no activities, so it has no launcher entry.
        shadowOf(page.getPackageManager()).installPackage(widget);
        Utils utils = new Utils(page, page.getPackageManager(), new WebView(page));
        assertTrue(utils.isAppCommand("app_cmd>action=intent&package_name=com.example.widget"));
        utils.doAlert();
        // No activity was started, so the command opened nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
