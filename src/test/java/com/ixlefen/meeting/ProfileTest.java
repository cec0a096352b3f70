/*
 * Exercises the profile screen against the server held by TestSupport.SERVER: each test signs a
 * device in, builds MainActivity, then reaches ProfileActivity through the main menu or through
 * the profile event dialog. The controller field keeps the main activity so that closeMain can
 * destroy it after each test. openProfile first writes a dummy nickname into the shared
 * application state, so the field showing the expected nickname proves the screen refreshed from
 * the server. Assertions read both the screen and the server's Store.User record, which the app
 * changes only through its requests.
 */
package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.SERVER;
import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.signIn;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.ProfileActivity;
import com.ixlefen.meeting.activity.RefundActivity;
import com.ixlefen.meeting.dialog.ProfileEventDialog;
import com.ixlefen.meeting.fragment.ChargeFragment;
import com.ixlefen.stub.Store;
import com.ixlefen.v02.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Assigned by each test when it builds MainActivity; it stays null if a test fails before that
     * point.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        // The null check covers a test that threw before building the main activity.
        if (controller != null) controller.destroy();
    }

    /** The profile screen once its refresh from the server has shown the server's nickname. */
    private ProfileActivity openProfile(MainActivity main, String nickname) {
        ((MyApplication) main.getApplication()).myInfo.nickname = "stale";
        // Drops intents queued by MainActivity's setup, so the next read returns the one the
        // profile menu item starts.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.action_profile);
        // Robolectric only records started intents, so the profile is built from that exact intent
        // to keep whatever extras the menu action put on it.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Polls until the nickname field equals the expected value; because the app state was just
        // set to "stale", a match can only come from the server's reply.
        waitUntil("refreshed", () -> ((EditText) profile.findViewById(R.id.etNickname)).getText().toString().equals(nickname));
        return profile;
    }

    @Test
    public void editIsSavedOnTheServerAndShownAfterARestart() {
        // me is the server-side record, read after the save to check what the app sent.
        Store.User me = signIn("device-profile-edit", "Mina", 1);
        MainActivity main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        ProfileActivity profile = openProfile(main, "Mina");

        ((EditText) profile.findViewById(R.id.etNickname)).setText("Mina Park");
        ((EditText) profile.findViewById(R.id.tvMotto)).setText("Coffee first");
        click(profile.findViewById(R.id.tvCountry));
        // Picks index 2 of the country list; the later checks expect that entry to be stored as
        // flag "jp" and shown as "Japan".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // One click toggles the sound switch; the server is expected to hold false afterwards.
        click(profile.findViewById(R.id.swSound));
        click(profile.findViewById(R.id.btWaitingOn));
        click(profile.findViewById(R.id.btRegister));
        // Finishing is the test's signal that the save returned, so the server fields below are
        // read only after it.
        waitUntil("saved", profile::isFinishing);
        assertEquals(profile.getString(R.string.profile_update_completed), ShadowToast.getTextOfLatestToast());
        assertEquals("Mina Park", me.nickname);
        assertEquals("Coffee first", me.motto);
        assertEquals("jp", me.flag);
        assertFalse(me.sound);
        assertTrue(me.waiting);

        // Reopening waits for the new nickname, which can only come from the server because
        // openProfile overwrote the local copy again.
        ProfileActivity again = openProfile(main, "Mina Park");
        // The label is rebuilt from the stored flag "jp" and shows the country's name, not its
        // code.
        assertEquals("Japan", ((TextView) again.findViewById(R.id.tvCountry)).getText().toString());

        click(again.findViewById(R.id.btWithdraw));
        // Only the target class of the recorded intent is checked; no refund screen is built here.
        assertEquals(RefundActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        click(again.findViewById(R.id.btCharge));
        // Fragment transactions commit later; running the pending ones lets the next line see
        // ChargeFragment in flContent.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof ChargeFragment);
    }

    @Test
    public void emptyMottoIsRefusedWithTheAppsMessage() {
        Store.User me = signIn("device-profile-bad", "Jun", 0);
        MainActivity main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        ProfileActivity profile = openProfile(main, "Jun");
        ((EditText) profile.findViewById(R.id.etNickname)).setText("Junho");
        ((EditText) profile.findViewById(R.id.tvMotto)).setText("");
        click(profile.findViewById(R.id.btRegister));
        assertEquals(profile.getString(R.string.profile_motto_empty), ShadowToast.getTextOfLatestToast());
        // A refused save leaves the screen open instead of finishing it.
        assertFalse(profile.isFinishing());
        // No request reached the server, so its nickname stays the original even though a new one
        // was typed.
        assertEquals("Jun", me.nickname);
    }

    @Test
    public void photoEventSetsTheProfilePhoto() throws Exception {
        Store.User me = signIn("device-profile-photo", "Sora", 1);
        MainActivity main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        ProfileEventDialog event = null;
        // MainActivity shows the event dialog on start; the loop keeps the last ProfileEventDialog
        // among the shown dialogs, and if none was shown, event stays null and the next line
        // throws.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProfileEventDialog) event = (ProfileEventDialog) d;
        click(event.findViewById(R.id.btGotoProfile));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        File photo = new File(main.getCacheDir(), "photo.png");
        // A 40 by 20 PNG in the app's cache directory becomes the image the user picks.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answering the pick intent with RESULT_OK and the file's Uri acts as the user choosing
        // that image.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper's own result code and intent are handed back to MainActivity, as the system
        // would after the crop screen closes.
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        MyApplication app = (MyApplication) main.getApplication();
        // The upload runs in the background; the wait relies on profileImage starting empty after
        // sign-in.
        waitUntil("photo set", () -> !app.myInfo.profileImage.isEmpty());
        assertEquals(me.profileImage, app.myInfo.profileImage);
        // A width of 20 instead of the file's 40 shows the server holds the cropped output, not
        // the original image.
        assertEquals(20, ImageIO.read(new URL(me.profileImage)).getWidth());
    }
}
