/*
 * Collects bank payout details and a withdrawal amount, then submits a refund request through
 * app.net. The amount is kept as an int in the tags of withdrawCashInput and withdrawMoneyView.
 * The text watcher, the plus and minus buttons, restore, save and submit all read or write these
 * tags instead of parsing the displayed text. Form values are saved to the "refund_info"
 * preferences before the confirmation dialog and again after a successful response, and they are
 * restored when the views are built. Submit checks the fields in order and stops at the first
 * empty one, or at an amount below app.myInfo.rewardBankCash.
 */
package com.ixlefen.meeting.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.blankj.utilcode.util.SPUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.RefundActivity;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;

import java.text.NumberFormat;

public class RefundFragment extends Fragment {
	MyApplication app;
	private EditText bankHolderInput;
	private EditText phoneNumberInput;
	private EditText citizenIdInput;
	private EditText addressInput;
	private EditText accountNumberInput;
	private EditText withdrawCashInput;
	private TextView bankView;
	private TextView withdrawMoneyView;

	// the paid-out amount currently equals the requested cash
	private int applyFee(int cash) {
		return cash;
	}

	public static RefundFragment newInstance() {
		RefundFragment fragment = new RefundFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * app must already be set, because this method reads app.myInfo. onCreateView assigns it
	 * first.
	 */
	private void initViews(View view) {
		bankHolderInput = view.findViewById(R.id.etBankHolder);
		phoneNumberInput = view.findViewById(R.id.etPhoneNumber);
		citizenIdInput = view.findViewById(R.id.etCitizenId);
		addressInput = view.findViewById(R.id.etAddress);
		accountNumberInput = view.findViewById(R.id.etAccountNumber);

		bankView = view.findViewById(R.id.tvBank);
		bankView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBankPicker();
			}
		});

		withdrawCashInput = view.findViewById(R.id.etWithdrawCash);
		// Seeds the tag with the minimum so the buttons can cast it to int before any typing.
		// restoreRefundInfo later overwrites it.
		withdrawCashInput.setTag(app.myInfo.rewardBankCash);
		withdrawCashInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Commas are stripped before parsing, so "20,000" becomes 20000, and empty text
				// becomes 0. If parsing throws (non-digits, or a value beyond int range), the
				// exception is swallowed and both tags keep their previous values.
				try {
					int count = 0;
					if (editable.toString().length() > 0)
						count = Integer.parseInt(editable.toString().replace(",", ""));
					withdrawCashInput.setTag(count);
					int money = applyFee(count);
					withdrawMoneyView.setText(String.format("%,d", money));
					withdrawMoneyView.setTag(money);
				} catch (Exception e) {

				}
			}
		});

		// Assigned after the watcher is registered. The watcher first fires from
		// restoreRefundInfo, which runs after this line, so the view is set by then.
		withdrawMoneyView = view.findViewById(R.id.tvWithdrawMoney);
		withdrawMoneyView.setTag(applyFee(app.myInfo.rewardBankCash));

		view.findViewById(R.id.btRefund).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitRefund();
			}
		});

		view.findViewById(R.id.btPlus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Plus adds 10000 and caps at app.myInfo.cash. With the tag at 30000 and cash at
				// 35000, 40000 is capped to 35000.
				int count = (int)withdrawCashInput.getTag();
				count += 10000;
				if (count > app.myInfo.cash)
					count = app.myInfo.cash;
				int money = applyFee(count);
				withdrawCashInput.setTag(count);
				// setText also fires afterTextChanged, which parses the formatted text back into
				// the tags.
				withdrawCashInput.setText(NumberFormat.getNumberInstance().format(count));
				withdrawMoneyView.setTag(money);
				withdrawMoneyView.setText(NumberFormat.getNumberInstance().format(money));
			}
		});

		view.findViewById(R.id.btMinus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int count = (int)withdrawCashInput.getTag();
				count -= 10000;
				// Minus floors at the minimum amount, or at cash if cash is lower. With a minimum
				// of 10000, cash of 50000 and the tag at 15000, 5000 is raised to 10000.
				if (count < app.myInfo.rewardBankCash)
					count = Math.min(app.myInfo.rewardBankCash, app.myInfo.cash);

				int money = applyFee(count);
				withdrawCashInput.setTag(count);
				withdrawCashInput.setText(NumberFormat.getNumberInstance().format(count));
				withdrawMoneyView.setTag(money);
				withdrawMoneyView.setText(NumberFormat.getNumberInstance().format(money));
			}
		});

		// Must run after withdrawMoneyView is assigned, because restore writes its text and tag.
		restoreRefundInfo();
	}

	private void showBankPicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("은행 선택");
		builder.setItems(R.array.withdraw_bank, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Looks up the chosen name by index in the same array resource the dialog lists.
				bankView.setText(getResources().getStringArray(R.array.withdraw_bank)[i]);
				dialogInterface.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	private void submitRefund() {
		// Each empty field shows a toast and returns, so nothing is saved and no request is sent.
		if (StringUtils.isEmpty(bankHolderInput.getText().toString())) {
			Toast.makeText(getContext(), "예금주명을 입력해주세요", Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtils.isEmpty(phoneNumberInput.getText().toString())) {
			Toast.makeText(getContext(), "휴대폰번호를 입력 해주세요", Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtils.isEmpty(citizenIdInput.getText().toString())) {
			Toast.makeText(getContext(), "주민번호를 입력 해주세요", Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtils.isEmpty(addressInput.getText().toString())) {
			Toast.makeText(getContext(), "주소를 입력 해주세요", Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtils.isEmpty(bankView.getText().toString())) {
			Toast.makeText(getContext(), "은행명을 선택 해주세요", Toast.LENGTH_SHORT).show();
			return;
		}

		if (StringUtils.isEmpty(accountNumberInput.getText().toString())) {
			Toast.makeText(getContext(), "계좌번호를 입력 해주세요", Toast.LENGTH_SHORT).show();
			return;
		}

		// The minimum is checked against the tag value, not the displayed text.
		if ((int)withdrawCashInput.getTag() < app.myInfo.rewardBankCash) {
			Toast.makeText(getContext(), String.format("%,d캐시이상 입력해주세요", app.myInfo.rewardBankCash), Toast.LENGTH_SHORT).show();
			return;
		}

		// Saving before confirmation keeps the entered details even if the user declines or the
		// request fails.
		saveRefundInfo();
		MessageDialog.show(getContext(), "환급신청", "환급신청하시겠습니까?", "예", "아니오", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The amount is read from the tag when the user confirms, not when validation ran.
				int point = (int)withdrawCashInput.getTag();
				app.net.refundBank(
						getContext(),
						app.myInfo.userId,
						bankHolderInput.getText().toString(),
						phoneNumberInput.getText().toString(),
						citizenIdInput.getText().toString(),
						addressInput.getText().toString(),
						bankView.getText().toString(),
						accountNumberInput.getText().toString(),
						point,
						new Net.NetCallback() {
							@Override
							public void onError(int code, String message) {
								Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(Net.NetResponse response) {
								// The response is cast to CheckinResponse, whose point and cash
								// replace the local balances.
								Net.CheckinResponse res = (Net.CheckinResponse) response;

								app.myInfo.point = res.point;
								app.myInfo.cash = res.cash;
								// Saved again after success. The host is then cast to
								// RefundActivity so it can refresh its title.
								saveRefundInfo();
								((RefundActivity)getActivity()).updatePointTitle();

								Toast.makeText(getContext(), R.string.refund_paypal_13, Toast.LENGTH_SHORT).show();
							}
						}
				);
			}
		});
	}

	private void saveRefundInfo() {
		// Uses the preference file "refund_info", the same one restoreRefundInfo reads.
		SPUtils spUtils = SPUtils.getInstance("refund_info");
		spUtils.put("bank_holder", bankHolderInput.getText().toString());
		spUtils.put("phone_number", phoneNumberInput.getText().toString());
		spUtils.put("citizen_id", citizenIdInput.getText().toString());
		spUtils.put("address", addressInput.getText().toString());
		spUtils.put("bank", bankView.getText().toString());
		spUtils.put("account_number", accountNumberInput.getText().toString());
		spUtils.put("withdraw_cash", (int)withdrawCashInput.getTag());
	}

	private void restoreRefundInfo() {
		SPUtils spUtils = SPUtils.getInstance("refund_info");
		bankHolderInput.setText(spUtils.getString("bank_holder"));
		phoneNumberInput.setText(spUtils.getString("phone_number"));
		citizenIdInput.setText(spUtils.getString("citizen_id"));
		addressInput.setText(spUtils.getString("address"));
		bankView.setText(spUtils.getString("bank"));
		accountNumberInput.setText(spUtils.getString("account_number"));

		// With nothing saved the amount is 0, which replaces the rewardBankCash seed from
		// initViews. Submit then rejects it until it is raised.
		int point = spUtils.getInt("withdraw_cash", 0);
		int money = applyFee(point);
		withdrawCashInput.setText(NumberFormat.getNumberInstance().format(point));
		withdrawCashInput.setTag(point);

		withdrawMoneyView.setText(NumberFormat.getNumberInstance().format(money));
		withdrawMoneyView.setTag(money);
	}

	public RefundFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_refund_bank, container, false);
		app = ((MyApplication) getActivity().getApplicationContext());

		initViews(view);
		return view;
	}
}
