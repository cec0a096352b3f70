/*
 * Robolectric tests of the charge tab's offerwall entries, run with Korean qualifiers unless a
 * test overrides them. One test signs in a new user and opens AdSync's ad list, which comes from
 * the AdServer stub. It taps the ad-104 row and checks that the install was recorded and that the
 * detail page's URL carries the ad and the user. It then opens the Tnk offerwall. The other test,
 * under "en", checks that both entries are invisible. chargeTab opens the tab synchronously, and
 * texts flattens a view tree's text so that rows can be matched by their labels.
 */
package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.signIn;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brabelor.lib.AdSyncList;
import com.brabelor.lib.FreePangPang;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.stub.AdServer;
import com.ixlefen.v02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class OfferwallTest {

    /**
     * Pending fragment transactions are executed right away, so flContent already holds the charge
     * fragment when its view is returned.
     */
    private static View chargeTab(MainActivity main) {
        click(main.findViewById(R.id.btTabCharge));
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    @Test
    public void newKoreanUserOpensBothOfferwallsAndAnAdsPage() {
        // The uid is kept as a String because the AdServer stub is looked up by it and the URL
        // check concatenates it.
        String uid = String.valueOf(signIn("device-offerwall", "Haneul", 1).uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tutorial intent is drained, so the next started activity is the one the AdSync tap
        // launches.
        shadowOf(main).getNextStartedActivity(); // the tutorial
        View charge = chargeTab(main);

        // AdSync: the list of the ad server's ads for this user
        click(charge.findViewById(R.id.llItemAdSync));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AdSyncList.class.getName(), started.getComponent().getClassName());
        AdSyncList list = Robolectric.buildActivity(AdSyncList.class, started).setup().get();
        RecyclerView rv = list.findViewById(com.brabelor.R.id.as2_sdk_ad_list);
        // The adapter is set only once the ad list has loaded.
        waitUntil("ad list", () -> rv.getAdapter() != null);
        assertEquals(main.getString(R.string.charge_05), ((TextView) list.findViewById(com.brabelor.R.id.as2_sdk_title)).getText().toString());
        // Before any tap, the server must hold an explicit FALSE for this package, which differs
        // from null.
        assertEquals(Boolean.FALSE, AdServer.get().user(uid).installed.get("com.example.candypang"));
        // The list is measured and laid out by hand at 1080x4000. Without a layout pass the
        // RecyclerView has no child rows to search.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);

        // a tap on the adult game registers the install, asks for confirmation and opens its page
        View row = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Rows are matched on their flattened text. If several rows match, the last one wins.
            if (texts(rv.getChildAt(i)).contains("19세 이상 게임 설치하기")) row = rv.getChildAt(i);
        }
        // The failure message is the whole list's text, so a missing label can be seen directly.
        assertTrue(texts(rv), texts(rv).contains("캔디 팡팡 설치하고 실행하기") && row != null);
        ShadowAlertDialog.reset();
        click(row);
        waitUntil("confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The tap alone must already have registered ad 104 for the user, before the confirmation
        // is accepted.
        assertTrue(AdServer.get().user(uid).cpi.contains(104));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent detail = shadowOf(list).getNextStartedActivity();
        // Accepting the confirmation must start the detail activity with ad number 104 as an
        // extra.
        assertEquals(104, detail.getIntExtra("com.brabelor.ad_no", 0));
        FreePangPang page = Robolectric.buildActivity(FreePangPang.class, detail).setup().get();
        // The WebView is reached by position: it is the second child of the content view's first
        // child. A layout change there breaks this lookup.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/partner/cpn_detail.php?ad_no=104") && url.contains("uid_num=" + uid));

        // Tnk: its offerwall for this user
        click(charge.findViewById(R.id.llItemTnk));
        AlertDialog tnk = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tnk.isShowing());
        // The Tnk dialog's title must carry the signed-in user's uid.
        assertEquals("Tnk (" + uid + ")", shadowOf(tnk).getTitle().toString());
    }

    @Test
    @Config(qualifiers = "en")
    public void offerwallsAreHiddenOutsideKorea() {
        signIn("device-offerwall-en", "Sam", 0);
        View charge = chargeTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(View.INVISIBLE, charge.findViewById(R.id.llItemAdSync).getVisibility());
        assertEquals(View.INVISIBLE, charge.findViewById(R.id.llItemTnk).getVisibility());
    }

    /**
     * A TextView gives its text followed by "|". A ViewGroup concatenates its children's results
     * in order, and any other view gives "". For example, a row holding TextViews "A" and "B"
     * yields "A|B|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
