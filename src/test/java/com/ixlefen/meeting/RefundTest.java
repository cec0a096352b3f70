/*
 * Tests withdrawing earned cash on the refund screen reached from the profile's withdraw button.
 * openRefunds credits cash on the server, waits until the profile shows it and builds
 * RefundActivity from the started intent. tab finds one tab's view, verifyByCode verifies an email
 * address with the code the server recorded, and confirm presses OK on the latest dialog. Tests
 * check the refusal messages, the cash the server takes off and the kind of payout it records.
 */
package com.ixlefen.meeting;

import static com.ixlefen.meeting.TestSupport.SERVER;
import static com.ixlefen.meeting.TestSupport.click;
import static com.ixlefen.meeting.TestSupport.signIn;
import static com.ixlefen.meeting.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.ixlefen.meeting.activity.ProfileActivity;
import com.ixlefen.meeting.activity.RefundActivity;
import com.ixlefen.meeting.dialog.EmailVerifyDialog;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.fragment.RefundFragment;
import com.ixlefen.meeting.fragment.RefundGiftFragment;
import com.ixlefen.meeting.fragment.RefundPaypalFragment;
import com.ixlefen.stub.Store;
import com.ixlefen.v02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RefundTest {

    /** A signed-in user who earned cash, on the refund screen reached by the profile's withdraw button. */
    private static RefundActivity openRefunds(String device, int cash) {
        Store.User me = signIn(device, "Nari", 1);
        // The credit goes to cash, which the next wait reads back as myInfo.cash.
        SERVER.store.credit(me, 1, cash, "Video chat", "Earned in calls");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waiting for the profile's refresh means the refund screen starts from the credited
        // balance.
        waitUntil("profile", () -> ((MyApplication) profile.getApplication()).myInfo.cash == cash);
        click(profile.findViewById(R.id.btWithdraw));
        return Robolectric.buildActivity(RefundActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    private static View tab(RefundActivity refund, Class<?> type) {
        // Returns the root view of the first fragment of the wanted type; a tab whose fragment
        // does not exist yet ends in an AssertionError naming the type.
        for (Fragment f : refund.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type);
    }

    /** Types the address on a tab, asks for the code and enters the one the stand-in mailed. */
    private static void verifyByCode(View tab, String email) {
        ((EditText) tab.findViewById(R.id.etEmail)).setText(email);
        // Asking for a code makes the server record one for the address; the dialog opens
        // asynchronously.
        click(tab.findViewById(R.id.tvEmailVerify));
        waitUntil("code dialog", () -> ShadowDialog.getLatestDialog() instanceof EmailVerifyDialog);
        EmailVerifyDialog code = (EmailVerifyDialog) ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.etNote)).setText(SERVER.refunds.mailedCodes.get(email));
        click(code.findViewById(R.id.btSend));
        // A disabled verify control marks the address as verified.
        waitUntil("verified", () -> !tab.findViewById(R.id.tvEmailVerify).isEnabled());
    }

    private static void confirm() {
        // Gift and bank refunds ask for confirmation in a dialog whose OK is pressed here.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btOk));
    }

    @Test
    public void verifiedEmailRefundsByPaypalAndGiftCardAboveTheMinimum() {
        RefundActivity refund = openRefunds("device-refund-ok", 60000);
        Store.User me = SERVER.store.byDevice("device-refund-ok");
        TabLayout tabs = refund.findViewById(R.id.tabs);
        // The PayPal tab comes first and the gift card tab second.
        assertEquals(refund.getString(R.string.reward_tab_3), tabs.getTabAt(0).getText());
        assertEquals(refund.getString(R.string.reward_tab_2), tabs.getTabAt(1).getText());

        View paypal = tab(refund, RefundPaypalFragment.class);
        ((EditText) paypal.findViewById(R.id.etEmail)).setText("nari@example.com");
        click(paypal.findViewById(R.id.btRefundPaypal));
        // A refund asked for before verification is refused with its own message.
        assertEquals(refund.getString(R.string.refund_paypal_08), ShadowToast.getTextOfLatestToast());

        verifyByCode(paypal, "nari@example.com");

        ((EditText) paypal.findViewById(R.id.etWithdrawCash)).setText("5,000");
        click(paypal.findViewById(R.id.btRefundPaypal));
        // 5,000 is refused as not enough even though 60,000 is available, so the same message also
        // covers amounts under the minimum.
        assertEquals(refund.getString(R.string.msg_cash_not_enough), ShadowToast.getTextOfLatestToast());
        ((EditText) paypal.findViewById(R.id.etWithdrawCash)).setText("11,000");
        click(paypal.findViewById(R.id.btRefundPaypal));
        // 11,000 is accepted, leaving 60,000 − 11,000 = 49,000.
        waitUntil("paypal refund", () -> me.cash == 49000);
        // The toolbar shows cash with a thousands separator and " c", here "49,000 c".
        waitUntil("title", () -> "49,000 c".equals(((Toolbar) refund.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_point).getTitle().toString()));

        View gift = tab(refund, RefundGiftFragment.class);
        // The gift card tab is verified separately with its own address.
        verifyByCode(gift, "nari.card@example.com");
        click(gift.findViewById(R.id.btGift01));
        click(gift.findViewById(R.id.btRefundGift));
        confirm();
        waitUntil("gift refund", () -> refund.getString(R.string.refund_gift_09).equals(ShadowToast.getTextOfLatestToast()));
        // 49,000 − 34,000 = 15,000, the cost of the first gift option.
        assertEquals(34000, me.cash);
        // The server records the last payout with kind "gift".
        assertEquals("gift", SERVER.refunds.payouts.get(SERVER.refunds.payouts.size() - 1).kind);

        // the PayPal address stays verified beside the gift card's
        click(paypal.findViewById(R.id.btRefundPaypal));
        // 34,000 − 23,000 = 11,000: the PayPal form kept its amount, and its address stayed
        // verified.
        waitUntil("second paypal refund", () -> me.cash == 23000);
        // on the next visit the gift card's address is accepted as already verified
        View again = tab(Robolectric.buildActivity(RefundActivity.class).setup().get(), RefundGiftFragment.class);
        click(again.findViewById(R.id.tvEmailVerify));
        // The saved address is accepted without a new code, so the verify control turns disabled
        // right away.
        waitUntil("already verified", () -> !again.findViewById(R.id.tvEmailVerify).isEnabled());
    }

    @Test
    @Config(qualifiers = "ko")
    public void bankRefundNeedsEveryField() {
        // 40,000 cash is available for the bank refund.
        RefundActivity refund = openRefunds("device-refund-bank", 40000);
        Store.User me = SERVER.store.byDevice("device-refund-bank");
        View bank = tab(refund, RefundFragment.class);
        click(bank.findViewById(R.id.btRefund));
        // In the Korean locale, an empty form is refused first for the missing account holder
        // name.
        assertEquals("예금주명을 입력해주세요", ShadowToast.getTextOfLatestToast());

        int[] fields = {R.id.etBankHolder, R.id.etPhoneNumber, R.id.etCitizenId, R.id.etAddress, R.id.etAccountNumber};
        // Fills the five text fields with "1234"; the bank is picked separately.
        for (int id : fields) ((EditText) bank.findViewById(id)).setText("1234");
        click(bank.findViewById(R.id.tvBank));
        // Picks the first bank in the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) bank.findViewById(R.id.etWithdrawCash)).setText("30,000");
        click(bank.findViewById(R.id.btRefund));
        confirm();
        // The bank refund reports success with refund_paypal_13, the same string the PayPal form
        // uses.
        waitUntil("bank refund", () -> refund.getString(R.string.refund_paypal_13).equals(ShadowToast.getTextOfLatestToast()));
        // 40,000 − 30,000 = 10,000 left, and the last payout is recorded with kind "bank".
        assertEquals(10000, me.cash);
        assertEquals("bank", SERVER.refunds.payouts.get(SERVER.refunds.payouts.size() - 1).kind);
    }
}
