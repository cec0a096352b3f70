/*
 * Drives the app's start-up screens under Robolectric: the terms and permission notice on a first
 * start, straight login for a device the server knows, registration for one it does not, the
 * version-check dialogs, and a refused empty nickname. Robolectric does not launch activities on
 * its own, so each test builds the next screen from the intent the previous one started and hands
 * results back by hand. Steps that reach the server are awaited with waitUntil, which runs the
 * main looper until the expected screen or dialog appears.
 */
package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.SERVER;
import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.useDevice;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.PermissionAgreementActivity;
import com.ixlefen.meeting.activity.RegisterActivity;
import com.ixlefen.meeting.activity.SplashActivity;
import com.ixlefen.meeting.activity.TermsAgreementActivity;
import com.ixlefen.meeting.fragment.LiveUserFragment;
import com.ixlefen.stub.Store;
import com.ixlefen.v02.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Each test runs with a fresh application, so the Firebase init provider has to be set up
     * again before anything asks Firebase for a token.
     */
    @Before
    public void startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // the system starts it with the app
    }

    @Test
    public void firstStartWalksTermsAndPermissionNoticeToThePrompt() {
        // The splash starts the terms screen for a result rather than plainly, so the splash can
        // carry on once that screen returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult terms = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(TermsAgreementActivity.class.getName(), terms.intent.getComponent().getClassName());

        TermsAgreementActivity agreement = Robolectric.buildActivity(TermsAgreementActivity.class, terms.intent).setup().get();
        // The start button stays disabled until the agree-all box is ticked, and pressing it then
        // finishes the terms screen with RESULT_OK.
        assertTrue(!agreement.findViewById(R.id.btAgreeAndStart).isEnabled());
        click(agreement.findViewById(R.id.cbAgreeAll));
        click(agreement.findViewById(R.id.btAgreeAndStart));
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());

        // The OK has to be delivered to the splash by hand. The splash then starts the permission
        // notice with request code 3.
        shadowOf(splash).receiveResult(terms.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult notice = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PermissionAgreementActivity.class.getName(), notice.intent.getComponent().getClassName());
        assertEquals(3, notice.requestCode);

        // Accepting the notice makes the splash ask the system for permissions, with GET_ACCOUNTS
        // first in the request.
        shadowOf(splash).receiveResult(notice.intent, Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void knownDeviceLogsStraightIntoTheTabs() {
        // The server already holds a user for this device id, so the splash logs in and goes to
        // MainActivity instead of registration.
        useDevice("device-known");
        Store.User user = SERVER.register("device-known", "Mina", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Login is a network round trip, so the looper is run until the splash has started its
        // next screen.
        waitUntil("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After login, myInfo carries the uid the server issued, and the server has kept the
        // Firebase token the app sent.
        assertEquals(user.uid, ((MyApplication) splash.getApplication()).myInfo.userId);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), user.token);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The live-user tab is the first content shown. Clicking the message tab swaps it, and
        // executePendingTransactions commits that swap before the check.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof LiveUserFragment);
        click(main.findViewById(R.id.btTabMessage));
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("MessageListFragment", main.getSupportFragmentManager().findFragmentById(R.id.flContent).getClass().getSimpleName());
    }

    @Test
    public void newDeviceRegistersAndIsStoredByTheServer() {
        // No user exists for this id, so the splash sends the app to registration.
        useDevice("device-new");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("register screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        // The age field holds the year followed by the localized year suffix, and the server ends
        // up storing the bare number 1995.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        ((EditText) register.findViewById(R.id.etNickname)).setText("Jun");
        ((TextView) register.findViewById(R.id.tvAge)).setText("1995" + register.getString(R.string.common_year));
        ((EditText) register.findViewById(R.id.tvMotto)).setText("Hello there");
        click(register.findViewById(R.id.btRegister));
        waitUntil("main screen", () -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        // Looking the user up by device id on the server shows the registration arrived and
        // matches the uid the app kept.
        Store.User stored = SERVER.store.byDevice("device-new");
        assertNotNull(stored);
        assertEquals("Jun", stored.nickname);
        assertEquals(1995, stored.birth);
        assertEquals(stored.uid, ((MyApplication) register.getApplication()).myInfo.userId);
    }

    @Test
    public void versionCheckBlocksOrOffersTheUpdate() {
        // The server's version reply follows updateType. The finally block resets it to -1 so this
        // change does not carry into later tests.
        useDevice("device-update");
        try {
            // With type 2 the dialog's positive button finishes the splash, so start-up stops
            // there.
            SERVER.store.updateType = 2;
            SplashActivity blocked = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitUntil("the blocking dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue(blocked.isFinishing());

            // With type 0 the negative button dismisses the dialog and start-up continues. Because
            // this device has no user, it goes on to registration.
            SERVER.store.updateType = 0;
            SplashActivity optional = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
            waitUntil("login", () -> shadowOf(optional).peekNextStartedActivity() != null);
            assertEquals(RegisterActivity.class.getName(), shadowOf(optional).getNextStartedActivity().getComponent().getClassName());
        } finally {
            SERVER.store.updateType = -1;
        }
    }

    @Test
    public void emptyNicknameIsRefused() {
        useDevice("device-empty");
        // The activity is built without an intent, and the nickname field is left empty.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) register.findViewById(R.id.tvAge)).setText("1995" + register.getString(R.string.common_year));
        ((EditText) register.findViewById(R.id.tvMotto)).setText("Hello there");
        click(register.findViewById(R.id.btRegister));
        // The app refuses the input locally with a toast, and nothing for this device reaches the
        // server's store.
        assertEquals(register.getString(R.string.profile_nickname_empty), ShadowToast.getTextOfLatestToast());
        assertNull(SERVER.store.byDevice("device-empty"));
    }
}
