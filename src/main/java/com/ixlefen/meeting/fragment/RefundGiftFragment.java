/*
 * Lets the user pick one of five gift amounts and request a gift refund to an email address that
 * must be verified first. initViews wires the verify link and the refund button, and fills the
 * field with the last verified address from preferences. verifyEmail checks the address locally
 * and then asks the server. The reply either opens EmailVerifyDialog or, on code 100, goes
 * straight to onEmailVerified, which sets the email member. requestRefund does nothing until that
 * member is set; it then asks for confirmation, sends the chosen amount, and copies the returned
 * balances into the shared myInfo.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.RefundActivity;
import com.ixlefen.meeting.dialog.EmailVerifyDialog;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;

public class RefundGiftFragment extends Fragment {

	MyApplication application;

	private RadioButton gift01Button;
	private RadioButton gift02Button;
	private RadioButton gift03Button;
	private RadioButton gift04Button;
	private RadioButton gift05Button;
	private EditText emailField;
	private TextView emailVerifyView;

	private String email;

	/**
	 * Every dialog opened from verifyEmail shares this listener. The dialog calls it with the
	 * address it confirmed, and that address then takes the same path as one the server already
	 * knows is verified.
	 */
	EmailVerifyDialog.VerifiedListener verifyCallback = new EmailVerifyDialog.VerifiedListener() {
		@Override
		public void onVerified(String email) {
			onEmailVerified(email);
		}
	};

	public static RefundGiftFragment newInstance() {
		RefundGiftFragment fragment = new RefundGiftFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private void initViews(View view) {
		gift01Button = view.findViewById(R.id.btGift01);
		gift02Button = view.findViewById(R.id.btGift02);
		gift03Button = view.findViewById(R.id.btGift03);
		gift04Button = view.findViewById(R.id.btGift04);
		gift05Button = view.findViewById(R.id.btGift05);

		emailField = view.findViewById(R.id.etEmail);
		// The "refund_email" preferences keep one address per refund kind, each under its own key.
		// onEmailVerified writes the "gift" key, and the empty default leaves the field blank on
		// first use.
		SharedPreferences pref = getContext().getSharedPreferences("refund_email", Context.MODE_PRIVATE);
		String last_gift_email = pref.getString("gift", "");
		emailField.setText(last_gift_email);
		emailVerifyView = view.findViewById(R.id.tvEmailVerify);
		emailVerifyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(getActivity());
				// This checks the text in the field now, not the stored email, so an edited
				// address is verified again.
				verifyEmail(emailField.getText().toString());
			}
		});

		view.findViewById(R.id.btRefundGift).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestRefund();
			}
		});
	}

	private void verifyEmail(final String email) {
		if (StringUtils.isEmpty(email)) {
			Toast.makeText(getContext(), R.string.refund_gift_01, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AppUtils.isValidEmail(email)) {
			Toast.makeText(getContext(), R.string.refund_gift_02, Toast.LENGTH_SHORT).show();
			return;
		}

		// On success the server has accepted the request, and the dialog for entering the code
		// opens. Error code 100 skips the dialog and marks the address verified at once; any other
		// error only shows its message.
		application.net.verifyEmail(getContext(), application.myInfo.userId, email, new Net.NetCallback() {
			@Override
			public void onError(int code, String msg) {
				// code 100: the address is already verified
				if (code == 100) {
					onEmailVerified(email);
				} else {
					Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(Net.NetResponse res) {
				EmailVerifyDialog dialog = new EmailVerifyDialog(getContext(), email, verifyCallback);
				dialog.show();
			}
		});

	}

	private void requestRefund() {
		// Two checks run in order. An empty field shows refund_gift_01, and a filled but
		// unverified address (email still null) shows refund_gift_04. Only when both pass does the
		// confirmation dialog appear.
		if (StringUtils.isEmpty(emailField.getText().toString())) {
			Toast.makeText(getContext(), R.string.refund_gift_01, Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(email)) {
			Toast.makeText(getContext(), R.string.refund_gift_04, Toast.LENGTH_SHORT).show();
			return;
		}

		MessageDialog.show(
			getContext(),
			R.string.refund_gift_05,
			R.string.refund_gift_06,
			R.string.refund_gift_07,
			R.string.refund_gift_08,
		new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Maps the checked radio button to an amount; for example, the third button gives
				// 50000. If no button is checked, the request is sent with 0.
				int giftAmount = 0;
				if (gift01Button.isChecked())
					giftAmount = 15000;
				else if (gift02Button.isChecked())
					giftAmount = 30000;
				else if (gift03Button.isChecked())
					giftAmount = 50000;
				else if (gift04Button.isChecked())
					giftAmount = 100000;
				else if (gift05Button.isChecked())
					giftAmount = 150000;

				application.net.refundGift(getContext(), application.myInfo.userId, email, giftAmount, new Net.NetCallback() {
					@Override
					public void onError(int code, String msg) {
						Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Net.NetResponse res) {
						// The reply is cast to CheckinResponse, so the server must answer a gift
						// refund with that type. Its point and cash replace the local balances
						// before the activity refreshes its title.
						Net.CheckinResponse data = (Net.CheckinResponse)res;

						application.myInfo.point = data.point;
						application.myInfo.cash = data.cash;

						((RefundActivity)getActivity()).updatePointTitle();
						Toast.makeText(getContext(), R.string.refund_gift_09, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Disabling both views locks the address once it is verified, so the address sent later always
	 * matches the field. It is saved with commit so that initViews can fill it in next time.
	 */
	private void onEmailVerified(String e) {
		email = e;
		emailVerifyView.setText(R.string.refund_gift_03);
		emailVerifyView.setEnabled(false);
		emailField.setEnabled(false);

		SharedPreferences pref = getContext().getSharedPreferences("refund_email", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("gift", e);
		editor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_refund_gift, container, false);

		// application must be set before initViews and before any click, because verifyEmail and
		// requestRefund read its net and myInfo.
		application = (MyApplication) getActivity().getApplicationContext();

		initViews(v);

		return v;
	}
}
