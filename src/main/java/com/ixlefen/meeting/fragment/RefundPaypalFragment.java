/*
 * Lets the user withdraw in-app cash to a verified PayPal address and shows the payout that
 * calcFee derives as the amount changes. The amount lives as an Integer tag on cashField. The text
 * watcher and the plus and minus buttons keep that tag in step, and withdrawMoneyView carries the
 * payout as both text and tag. Email verification goes through the server, then a code dialog, and
 * ends in onEmailVerified, which sets paypalEmail. requestWithdraw needs that address and an
 * amount of at least rewardPaypalCash; it sends the request and copies the returned balances into
 * myInfo.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.RefundActivity;
import com.ixlefen.meeting.dialog.EmailVerifyDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;

import java.text.NumberFormat;

public class RefundPaypalFragment extends Fragment {

	MyApplication application;

	private EditText cashField;
	private TextView withdrawMoneyView;
	private EditText emailField;
	private TextView emailVerifyView;

	private String paypalEmail;

	EmailVerifyDialog.VerifiedListener verifyCallback = new EmailVerifyDialog.VerifiedListener() {
		@Override
		public void onVerified(String email) {
			onEmailVerified(email);
		}
	};

	// Converts in-app cash to the payout amount
	private int calcFee(int cash) {
		// Integer division drops the remainder: 15,000 gives 13, and any amount under 1,100 gives
		// 0.
		return cash / 1100;
	}

	public static RefundPaypalFragment newInstance() {
		RefundPaypalFragment fragment = new RefundPaypalFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private void initViews(View view) {
		emailField = view.findViewById(R.id.etEmail);
		SharedPreferences pref = getContext().getSharedPreferences("refund_email", Context.MODE_PRIVATE);
		String last_paypal_email = pref.getString("paypal", "");
		emailField.setText(last_paypal_email);

		emailVerifyView = view.findViewById(R.id.tvEmailVerify);
		emailVerifyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(getActivity());
				verifyEmail(emailField.getText().toString());
			}
		});

		cashField = view.findViewById(R.id.etWithdrawCash);
		// Every other handler reads this tag with an (int) cast, so it must always hold an
		// Integer. This first value is overwritten again at the end of initViews.
		cashField.setTag(application.myInfo.rewardPaypalCash);
		cashField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Commas are stripped so that grouped text parses back; for example, "25,000"
				// becomes 25000, with a payout of 22. Empty text counts as 0. If parsing fails,
				// the exception is swallowed before either setTag runs, so both tags keep their
				// old values.
				try {
					int cash = 0;
					if (editable.toString().length() > 0)
						cash = Integer.parseInt(editable.toString().replace(",", ""));
					cashField.setTag(cash);
					int fee = calcFee(cash);
					withdrawMoneyView.setText(String.format("%,d", fee));
					withdrawMoneyView.setTag(fee);
				} catch(Exception e) {
				}
			}
		});

		// This lookup must come before the setText calls below, because each setText on cashField
		// runs the watcher, and the watcher writes to withdrawMoneyView.
		withdrawMoneyView = view.findViewById(R.id.tvWithdrawMoney);
		withdrawMoneyView.setTag(calcFee(application.myInfo.rewardPaypalCash));


		view.findViewById(R.id.btRefundPaypal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestWithdraw();
			}
		});

		view.findViewById(R.id.btPlus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Adds 10,000 to the current amount and caps it at the user's cash; for example,
				// 95,000 with 100,000 cash becomes 100,000. Setting the text also runs the
				// watcher, which parses the new text again.
				int minus = (int) cashField.getTag() + 10000;
				if (minus > application.myInfo.cash)
					minus = application.myInfo.cash;
				int fee = calcFee(minus);
				cashField.setTag(minus);
				cashField.setText(NumberFormat.getNumberInstance().format(minus));
				withdrawMoneyView.setTag(fee);
				withdrawMoneyView.setText(NumberFormat.getNumberInstance().format(fee));
			}
		});

		view.findViewById(R.id.btMinus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Subtracts 10,000 but never goes below rewardPaypalCash. When it would, the
				// amount drops to the smaller of that minimum and the user's cash, so a user
				// holding less than the minimum sees their whole balance.
				int minus = (int) cashField.getTag() - 10000;
				if (minus < application.myInfo.rewardPaypalCash)
					minus = Math.min(application.myInfo.rewardPaypalCash, application.myInfo.cash);
				int fee = calcFee(minus);
				cashField.setTag(minus);
				cashField.setText(NumberFormat.getNumberInstance().format(minus));
				withdrawMoneyView.setTag(fee);
				withdrawMoneyView.setText(NumberFormat.getNumberInstance().format(fee));
			}
		});

		// The starting amount is the minimum accepted by requestWithdraw, rewardPaypalCash, along
		// with its payout.
		int cash = application.myInfo.rewardPaypalCash;
		int fee = calcFee(cash);
		cashField.setText(NumberFormat.getNumberInstance().format(cash));
		cashField.setTag(cash);
		withdrawMoneyView.setText(NumberFormat.getNumberInstance().format(fee));
		withdrawMoneyView.setTag(fee);
	}

	private void verifyEmail(final String email) {
		if (StringUtils.isEmpty(email)) {
			Toast.makeText(getContext(), R.string.refund_paypal_05, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AppUtils.isValidEmail(email)) {
			Toast.makeText(getContext(), R.string.refund_paypal_06, Toast.LENGTH_SHORT).show();
			return;
		}

		// On success the code-entry dialog opens. On code 100 the address is marked verified and
		// the server's message is shown as well; any other error only shows the message.
		application.net.verifyEmail(getContext(), application.myInfo.userId, email, new Net.NetCallback() {
			@Override
			public void onError(int code, String msg) {
				// code 100: the address is already verified
				if (code == 100) {
					onEmailVerified(email);
				}
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Net.NetResponse res) {
				EmailVerifyDialog dialog = new EmailVerifyDialog(getContext(), email, verifyCallback);
				dialog.show();
			}
		});

	}

	private void requestWithdraw() {
		// Checks run in order: an empty field, then an unverified address (paypalEmail null), then
		// an amount below rewardPaypalCash. The first failure shows its message and stops.
		if (StringUtils.isEmpty(emailField.getText().toString())) {
			Toast.makeText(getContext(), R.string.refund_paypal_05, Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(paypalEmail)) {
			Toast.makeText(getContext(), R.string.refund_paypal_08, Toast.LENGTH_SHORT).show();
			return;
		}
		if ((int)cashField.getTag() < application.myInfo.rewardPaypalCash) {
			Toast.makeText(getContext(), R.string.msg_cash_not_enough, Toast.LENGTH_SHORT).show();
			return;
		}

		// The amount sent is the cashField tag, not its text, so it is whatever the watcher or the
		// buttons stored last.
		application.net.refundPaypal(getContext(), application.myInfo.userId, paypalEmail, (int)cashField.getTag(), new Net.NetCallback() {
			@Override
			public void onError(int code, String msg) {
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Net.NetResponse res) {
				// The reply must be a CheckinResponse; its point and cash replace the local
				// balances, and the activity then refreshes its title.
				Net.CheckinResponse data = (Net.CheckinResponse)res;

				application.myInfo.point = data.point;
				application.myInfo.cash = data.cash;

				((RefundActivity)getActivity()).updatePointTitle();

				Toast.makeText(getContext(), R.string.refund_paypal_13, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Locks the verified address and saves it under "paypal" in the preferences file that
	 * initViews reads.
	 */
	private void onEmailVerified(String e) {
		paypalEmail = e;
		emailVerifyView.setText(R.string.refund_paypal_07);
		emailVerifyView.setEnabled(false);
		emailField.setEnabled(false);

		SharedPreferences pref = getContext().getSharedPreferences("refund_email", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("paypal", e);
		editor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_refund_paypal, container, false);

		// application must be set before initViews, which reads myInfo.rewardPaypalCash for the
		// starting amount.
		application = (MyApplication) getActivity().getApplicationContext();

		initViews(v);

		return v;
	}

}
