/*
 * Robolectric tests of how points are credited and recorded. They cover purchased packs through
 * the BillingClient's test approval hook, including a delivery that is replayed; the daily
 * check-in and the share reward, each paid once a day; the Facebook like reward; and the history
 * screen's running totals. Each test signs in and calls start. start builds MainActivity into the
 * controller field and waits until the app's cached balance shows the check-in. The @After method
 * destroys that activity.
 */
package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.SERVER;
import static com.ixlefen.meeting.TestSupport.api;
import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.signIn;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.ixlefen.meeting.activity.HistoryListActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.data.ReportInfo;
import com.ixlefen.meeting.dialog.CheckinAlertDialog;
import com.ixlefen.meeting.dialog.FacebookLikeDialog;
import com.ixlefen.stub.Store;
import com.ixlefen.v02.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        // The controller stays null if a test fails before start, so the null check is needed.
        if (controller != null) controller.destroy();
    }

    /** A signed-in user's main screen, once the start's check-in (+100 on the 1000 welcome points) is done. */
    private MainActivity start(Store.User me) {
        // The controller is assigned before the wait, so the activity is still destroyed after the
        // test if the wait fails.
        MainActivity main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The wait polls the app's cached myInfo, not the server's record.
        waitUntil("check-in", () -> ((MyApplication) main.getApplication()).myInfo.point == 1100);
        return main;
    }

    @Test
    public void aPackIsCreditedOnlyWhenPaidAndOnlyOnce() {
        Store.User me = signIn("device-points-buy", "Hana", 1);
        MainActivity main = start(me);
        // The server credits 655 points without the app's knowledge, so the balance becomes 1100 +
        // 655 = 1755.
        SERVER.store.credit(me, 0, 655, "Event", "Points from the server");
        click(main.findViewById(R.id.btTabCharge));
        // the tab's view made again for the same fragment (as on a return from the back stack)
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        // Detaching and then attaching the fragment rebuilds its view. The rebuilt tab must read
        // the server's balance and show it with a thousands separator.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        TextView balance = main.findViewById(R.id.tvMyPoint);
        waitUntil("the server's balance", () -> balance.getText().toString().equals("1,755"));

        // Without an approved purchase, the pack must be refused with a toast, and the balance
        // must stay at 1755.
        click(main.findViewById(R.id.llItem2));
        assertEquals(main.getString(R.string.main_purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(1755, me.point);

        // The next purchase is approved, so the tapped pack is credited: 1755 + 3000 = 4755, on
        // screen and on the server.
        BillingClient.approveNextPurchaseForTest("point_02");
        click(main.findViewById(R.id.llItem3));
        waitUntil("pack credited", () -> balance.getText().toString().equals("4,755"));
        assertEquals(4755, me.point);

        List<Purchase> paid = new ArrayList<>();
        // A separate client collects the purchases the store delivers, so the same delivery can be
        // passed to the main screen twice.
        BillingClient store = BillingClient.newBuilder(main).setListener((code, list) -> paid.addAll(list)).build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(int code) {
            }

            public void onBillingServiceDisconnected() {
            }
        });
        BillingClient.approveNextPurchaseForTest("point_01");
        store.launchBillingFlow(main, BillingFlowParams.newBuilder().setSku("point_01").build());
        // Idling the main looper delivers the purchase to the listener before it is forwarded to
        // the main screen.
        shadowOf(Looper.getMainLooper()).idle();
        main.onPurchasesUpdated(BillingClient.BillingResponse.OK, paid);
        // The first delivery adds 1000, taking the balance from 4755 to 5755.
        waitUntil("first delivery credited", () -> balance.getText().toString().equals("5,755"));
        // Counting toasts gives the replay something to wait for. The replay must add a toast and
        // leave the balance at 5755.
        int toasts = ShadowToast.shownToastCount();
        main.onPurchasesUpdated(BillingClient.BillingResponse.OK, paid);
        waitUntil("replay refused", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(5755, me.point);
    }

    @Test
    public void checkInAndShareRewardPayOnceADay() throws Exception {
        Store.User me = signIn("device-points-checkin", "Yuri", 1);
        MainActivity main = start(me);
        assertEquals(1100, me.point);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CheckinAlertDialog));
        // A second check-in on the same day must return result code -7 and leave the points at
        // 1100.
        assertEquals(-7, api("device-points-checkin", "user/checkin", "uid", "" + me.uid).getInt("result_code"));
        assertEquals(1100, me.point);

        shadowOf(main).clickMenuItem(R.id.action_share);
        // The share activity's result is returned as OK, and that result is what must pay the 200
        // share reward: 1100 + 200 = 1300.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitUntil("share reward", () -> main.getString(R.string.main_share_rewarded, 200).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1300, me.point);
        // A second share on the same day must also return -7.
        assertEquals(-7, api("device-points-checkin", "user/facebookShare", "uid", "" + me.uid).getInt("result_code"));
    }

    @Test
    public void facebookLikeAndHistoryWithRunningTotals() {
        Store.User me = signIn("device-points-history", "Bora", 0);
        // This credit must not appear among the three point rows. It does appear as the single
        // row, with a total of 2000, under the history spinner's second entry.
        SERVER.store.credit(me, 1, 2000, "Video chat", "Earned in a call");
        MainActivity main = start(me);
        click(main.findViewById(R.id.btTabCharge));
        click(main.findViewById(R.id.llItemFbLike));
        FacebookLikeDialog like = (FacebookLikeDialog) ShadowDialog.getLatestDialog();
        WebView page = like.findViewById(R.id.wv_content);
        // The like page's request is fed straight to the WebView's client. Closing the dialog must
        // then pay 300: 1100 + 300 = 1400.
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "https://m.facebook.com/a/profile.php?fan&id=1000000000000000");
        click(like.findViewById(R.id.btn_close));
        waitUntil("like reward", () -> String.format(main.getString(R.string.facebook_01), 300).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1400, me.point);

        // Started activities are cleared, so the next one taken is the history screen.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.action_history);
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The screen's private items list is read by reflection. The wait below polls that same
        // list object as the screen fills it.
        List<ReportInfo> rows = ReflectionHelpers.getField(history, "items");
        waitUntil("point history", () -> rows.size() == 3);
        // Rows must be newest first, each holding its value and the running total after it: 1000,
        // then 1000 + 100 = 1100, then 1100 + 300 = 1400.
        String[] titles = {"Facebook like", "Check-in", "Welcome"};
        int[] values = {300, 100, 1000}, totals = {1400, 1100, 1000};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], rows.get(i).title);
            assertEquals(values[i], rows.get(i).value);
            assertEquals(totals[i], rows.get(i).total);
        }
        RecyclerView list = history.findViewById(R.id.list);
        // The value is shown with a plus sign.
        assertEquals("+300", ((TextView) list.getChildAt(0).findViewById(R.id.tvValue)).getText().toString());

        ((Spinner) history.findViewById(R.id.spinner)).setSelection(1);
        // Spinner position 1 must switch the list to a single row with a total of 2000 and set the
        // title to history_cash.
        waitUntil("cash history", () -> rows.size() == 1 && rows.get(0).total == 2000);
        assertEquals(history.getString(R.string.history_cash), ((TextView) history.findViewById(R.id.tvTitle)).getText().toString());
    }
}
