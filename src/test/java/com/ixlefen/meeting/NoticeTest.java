/*
 * Robolectric tests of the start-of-day popups (the announcement dialog, the notice dialog
 * fragment and the tutorial), the terms screen's documents, the support request with a photo, and
 * a notice that outlives its activity being recreated. Each test signs in or builds activities
 * against the shared fake server in TestSupport.SERVER and checks the screens against that
 * server's notice data. Two helpers find the popups: announceDialog scans the dialogs Robolectric
 * recorded as shown, and noticeDialog scans the activity's fragments. Both return null when
 * nothing is found, and the tests use that to check that a popup has closed or never appeared.
 */
package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.SERVER;
import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.signIn;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.resources.NoticeDialogFragment;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.SupportActivity;
import com.ixlefen.meeting.activity.TermsActivity;
import com.ixlefen.meeting.activity.TutorialActivity;
import com.ixlefen.meeting.data.ItemInfo;
import com.ixlefen.meeting.dialog.AnnounceDialog;
import com.ixlefen.stub.NoticeApi;
import com.ixlefen.stub.Store;
import com.ixlefen.v02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * The isShowing test skips dialogs that were recorded but have since closed. When there is
     * more than one match, the first one that is still showing wins.
     */
    private static AnnounceDialog announceDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AnnounceDialog && d.isShowing()) return (AnnounceDialog) d;
        return null;
    }

    /**
     * Only the activity's top-level support fragments are searched. The result becomes null once
     * the fragment is dismissed, which the check after "don't show today" relies on.
     */
    private static NoticeDialogFragment noticeDialog(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof NoticeDialogFragment) return (NoticeDialogFragment) f;
        return null;
    }

    @Test
    public void dailyPopupsAndTutorialShowOnceUntilTheNextDay() {
        signIn("device-notice", "Ara", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first activity MainActivity starts must be the tutorial. Its intent is kept so that
        // the same intent can build the tutorial later in the test.
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The two popups arrive at separate times, so the test polls until both exist before
        // touching either one.
        waitUntil("popups", () -> announceDialog() != null && noticeDialog(main) != null);

        // the announcements page through the server's items; "not today" is kept on closing
        AnnounceDialog announce = announceDialog();
        assertEquals("Welcome", ((TextView) announce.findViewById(R.id.tvTitle)).getText().toString());
        // tvNext moves to the second server item. After that move, the title and the page counter
        // must read "Point event" and "2".
        click(announce.findViewById(R.id.tvNext));
        assertEquals("Point event", ((TextView) announce.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("2", ((TextView) announce.findViewById(R.id.tvPageCount)).getText().toString());
        // cbDay is ticked before btBack closes the dialog, so that closing stores "day_after" in
        // the "notice" preferences. assertNextDay then bounds that stored value.
        click(announce.findViewById(R.id.cbDay));
        click(announce.findViewById(R.id.btBack));
        assertFalse(announce.isShowing());
        assertNextDay(main.getSharedPreferences("notice", 0).getLong("day_after", 0));

        // the notice server's page opens its link; "don't show today" closes it
        NoticeDialogFragment notice = noticeDialog(main);
        ViewPager pager = notice.getView().findViewById(R.id.container1);
        // The pager has one page for each notice on the server.
        assertEquals(SERVER.notices.notices.size(), pager.getAdapter().getCount());
        // Tapping the first page's image must start an activity whose data string is that notice's
        // linkUrl.
        click(pager.getChildAt(0).findViewById(R.id.ivNotice1));
        assertEquals(SERVER.notices.notices.get(0).linkUrl, shadowOf(main).getNextStartedActivity().getDataString());
        click(notice.getView().findViewById(R.id.btDontShowToday1));
        assertNull(noticeDialog(main));

        // the tutorial turns its seven guide pages by itself, looping back to the first
        ActivityController<TutorialActivity> guide = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup();
        ViewPager guidePager = guide.get().findViewById(R.id.container);
        assertEquals(7, guidePager.getAdapter().getCount());
        StringBuilder turns = new StringBuilder();
        // Each 5-second idle of the main looper must turn exactly one page. Starting from page 0,
        // the seven recorded positions are 1 through 6 and then 0, which gives "1234560".
        for (int i = 0; i < 7; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            turns.append(guidePager.getCurrentItem());
        }
        assertEquals("1234560", turns.toString());
        click(guide.get().findViewById(R.id.btStart));
        // The tutorial's lifecycle is ended before the second start of the main screen.
        guide.pause().stop().destroy();

        // the next start today shows none of them; the menu still opens each page
        ShadowDialog.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // There is no condition to wait for when nothing should appear, so the test waits 1.5 s of
        // wall-clock time to give any popup the chance to load.
        long until = System.currentTimeMillis() + 1500;
        waitUntil("a while", () -> System.currentTimeMillis() > until);
        assertNull(announceDialog());
        assertNull(noticeDialog(again));
        assertNull(shadowOf(again).getNextStartedActivity());
        // items and screens are parallel arrays: clicking the menu item at index i must start the
        // activity at index i.
        int[] items = {R.id.action_terms, R.id.action_support, R.id.action_tutorial};
        Class<?>[] screens = {TermsActivity.class, SupportActivity.class, TutorialActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(again).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pagingOnWhileAPictureLoadsShowsItNotOnTheNextItem() {
        ItemInfo photo = new ItemInfo(), plain = new ItemInfo();
        // The thumbnail variant of the second announcement's image is used so that the picture
        // arrives only after the dialog has paged on.
        photo.imageUrl = SERVER.notices.announcements.get(1).imageUrl.replace(".png", "_thumb.png"); // not cached yet
        // Any activity can host the dialog; the item list is passed as a mutable ArrayList.
        AnnounceDialog announce = new AnnounceDialog(Robolectric.buildActivity(TermsActivity.class).setup().get(), new ArrayList<>(List.of(photo, plain)));
        announce.show();
        click(announce.findViewById(R.id.tvNext));
        long until = System.currentTimeMillis() + 1500;
        // The 1.5 s wall-clock wait lets a late picture arrive. ivImage must still be GONE on the
        // second item, which has no image.
        waitUntil("the picture, had it come", () -> System.currentTimeMillis() > until);
        assertEquals(View.GONE, announce.findViewById(R.id.ivImage).getVisibility());
    }

    /**
     * Passes only if dayAfter is more than 23 h and at most 24 h ahead of now. For example,
     * 86,399,000 ms ahead passes, while 82,800,000 ms ahead fails. The failure message shows the
     * actual gap.
     */
    private static void assertNextDay(long dayAfter) {
        long ahead = dayAfter - System.currentTimeMillis();
        assertTrue(String.valueOf(ahead), ahead > 23 * 3600_000L && ahead <= 24 * 3600_000L);
    }

    @Test
    public void eachTermsPageIsServed() throws Exception {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        Spinner spinner = terms.findViewById(R.id.spinner);
        String[] names = {"usage_agreement", "privacy_policy", "locationservice_agreement", "operator_access_right_100"};
        // The spinner must hold exactly the four documents named here.
        assertEquals(names.length, spinner.getCount());
        for (int i = 0; i < names.length; i++) {
            spinner.setSelection(i);
            // Idling the main looper delivers the spinner's selection callback before the test
            // reads the WebView.
            shadowOf(Looper.getMainLooper()).idle();
            WebView page = terms.findViewById(R.id.webview);
            String url = shadowOf(page).getLastLoadedUrl();
            // Under the default qualifiers, each selection must load that document's _english.html
            // page from the fake server.
            assertEquals(SERVER.baseUrl() + "asset/doc/" + names[i] + "_english.html", url);
            // The URL is then fetched for real, so the server must serve an HTML body that
            // contains an h1 tag.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>"));
            }
        }
    }

    @Test
    public void supportRequestWithPhotoReachesTheServerAndEmptyTextIsRefused() throws Exception {
        Store.User me = signIn("device-support", "Bo", 0);
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // Sending before any text is entered must be refused with the support_empty_content toast.
        shadowOf(support).clickMenuItem(R.id.action_send);
        assertEquals(support.getString(R.string.support_empty_content), ShadowToast.getTextOfLatestToast());

        // a photo from the gallery, through the picker and the cropper
        click(support.findViewById(R.id.btFromGallery));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(support).getNextStartedActivityForResult().intent;
        // The temp file receives real image bytes downloaded from the first announcement's URL, so
        // the cropper has a decodable picture.
        File photo = File.createTempFile("photo", ".png");
        try (InputStream in = new URL(SERVER.notices.announcements.get(0).imageUrl).openStream()) {
            Files.write(photo.toPath(), in.readAllBytes());
        }
        // The picker's result points at the temp file. The activity must answer it by starting the
        // cropper for a result.
        shadowOf(support).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(support).getNextStartedActivityForResult().intent;
        // The real cropper activity runs on the crop intent. Its result code and result intent are
        // handed back to the support screen unchanged.
        Activity cropper = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, crop).setup().get();
        shadowOf(support).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        ((EditText) support.findViewById(R.id.etMsg)).setText("I can't hear the other side.");
        // The list size is read before sending, so the new request is found at index before.
        int before = SERVER.notices.supportRequests.size();
        shadowOf(support).clickMenuItem(R.id.action_send);
        // The test waits until the support screen finishes itself after a successful send.
        waitUntil("support sent", support::isFinishing);
        assertEquals(support.getString(R.string.support_sending_completed), ShadowToast.getTextOfLatestToast());
        NoticeApi.SupportRequest sent = SERVER.notices.supportRequests.get(before);
        assertEquals(me.uid, sent.uid);
        // No category was picked in this test, so the request must carry "General".
        assertEquals("General", sent.category);
        assertEquals("I can't hear the other side.", sent.desc);
        // The photo must have been uploaded under the server's uploads/ path. The brackets in the
        // message make a null or empty URL visible.
        assertTrue("[" + sent.imageUrl + "]", sent.imageUrl.startsWith(SERVER.baseUrl() + "uploads/"));
    }

    @Test
    public void noticeKeepsItsPagesWhenItsScreenIsRecreated() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The notice dialog is shown over a bare AppCompatActivity, with no MainActivity involved.
        NoticeDialogFragment.showIfNeeded(host.get(), 1, 1, true);
        waitUntil("notice", () -> noticeDialog(host.get()) != null);

        // The activity is recreated, and the main looper is then idled so the restored fragment's
        // view exists. The pager must still have every notice, and its first link must still work.
        AppCompatActivity again = host.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = noticeDialog(again).getView().findViewById(R.id.container1);
        assertEquals(SERVER.notices.notices.size(), pager.getAdapter().getCount());
        click(pager.getChildAt(0).findViewById(R.id.ivNotice1));
        assertEquals(SERVER.notices.notices.get(0).linkUrl, shadowOf(again).getNextStartedActivity().getDataString());
    }
}
