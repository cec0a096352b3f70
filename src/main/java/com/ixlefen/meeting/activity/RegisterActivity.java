/*
 * Signs up a new user by collecting email, nickname, motto, sex, birth year and alert choices.
 * These are sent to the server together with device, phone, push token and referrer data. onCreate
 * binds views, builds the back-exit helper and wires clicks, then shows a privacy policy dialog
 * whose listener sends the user to the home screen and closes this screen. Email comes from a list
 * dialog below Android O, or from the system account chooser on O and later, whose result returns
 * through onActivityResult with request code 1. On success the server's profile replaces
 * app.myInfo and is saved, and MainActivity opens.
 */
package com.ixlefen.meeting.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.MyInfo;
import com.ixlefen.meeting.dialog.PrivacyPolicyDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.DoubleBackExitHelper;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends SecureActivity implements View.OnClickListener {

    @BindView(R.id.llCode)
    LinearLayout llCode;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.etNickname)
    EditText etNickname;
    @BindView(R.id.tvMail)
    TextView tvMail;
    @BindView(R.id.tvAge)
    TextView tvAge;
    @BindView(R.id.tvMotto)
    EditText tvMotto;

    @BindView(R.id.btSexMale)
    RadioButton btSexMale;
    @BindView(R.id.btAlarmNoteOn)
    RadioButton btAlarmNote;
    @BindView(R.id.btAlarmVideoOn)
    RadioButton btAlarmVideo;

    @BindView(R.id.btRegister)
    Button btRegister;
    @BindView(R.id.pbLoading)
    ProgressBar pbLoading;

    /**
     * Birth-year labels with the common_year suffix, from 2000 down to 1950; register strips the
     * suffix to parse the year.
     */
    ArrayList<String> years = new ArrayList<>();

    private DoubleBackExitHelper exitHelper;
    private MyApplication app;

    private void initViews() {
        // An email is prefilled only below Android O; from O on the field keeps its layout text
        // until an account is chosen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            tvMail.setText(AppUtils.getGoogleAccountEmail(this));
        tvMail.setOnClickListener(this);
        tvAge.setOnClickListener(this);

        for (int i = 2000; i >= 1950; i--)
            years.add(String.format("%d%s", i, getString(R.string.common_year)));
        btRegister.setOnClickListener(this);
        pbLoading.setVisibility(View.GONE);
    }

    /**
     * Below O, lists the account emails from AppUtils in a dialog; from O on, opens the system
     * chooser limited to the "com.google" account type and waits for onActivityResult.
     */
    private void chooseAccount() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.common_select_account);
            final List<String> emails = AppUtils.getGoogleAccountEmails(this);
            builder.setItems(emails.toArray(new String[emails.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tvMail.setText(emails.get(which));
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setCancelable(true);
            alertDialog.show();
        } else {
            Intent intent = AccountManager.newChooseAccountIntent(
                    null, null, new String[]{"com.google"}, null, null, null, null);
            // Request code 1 must match the check in onActivityResult.
            startActivityForResult(intent, 1);
        }
    }

    private void showYearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_select_year);
        builder.setItems(years.toArray(new String[years.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvAge.setText(years.get(which));
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Validates nickname, birth year and motto in that order, showing a message for the first
     * empty one and sending nothing.
     */
    private void register() {
        if (StringUtils.isEmpty(etNickname.getText().toString()))
            Toast.makeText(this, R.string.profile_nickname_empty, Toast.LENGTH_SHORT).show();
        else if (StringUtils.isEmpty(tvAge.getText().toString()))
            Toast.makeText(this, R.string.profile_birth_empty, Toast.LENGTH_SHORT).show();
        else if (StringUtils.isEmpty(tvMotto.getText().toString()))
            Toast.makeText(this, R.string.profile_motto_empty, Toast.LENGTH_SHORT).show();
        else {
            // Disabling the button and showing the spinner blocks a second request from repeated
            // taps; onError restores both.
            btRegister.setEnabled(false);
            pbLoading.setVisibility(View.VISIBLE);

            String referrerPath = MyInfo.getReferrerPath(this);
            String referrerId = MyInfo.getReferrerId(this);

            // The birth text loses its year suffix before parsing, e.g. 1990 plus the suffix gives
            // 1990; sex is 0 if male is checked, else 1.
            app.net.register(this,
                    tvMail.getText().toString(), AppUtils.getPhoneNumber(this),
                    "", etNickname.getText().toString(), tvMotto.getText().toString(),
                    (btSexMale.isChecked() ? 0 : 1),
                    Integer.parseInt(tvAge.getText().toString().replace(getString(R.string.common_year), "")),
                    AppUtils.getDeviceIdOrSerial(this), FirebaseInstanceId.getInstance().getToken(),
                    btAlarmNote.isChecked(), btAlarmVideo.isChecked(),
                    referrerPath, referrerId, new Net.NetCallback() {
                        @Override
                        public void onSuccess(Net.NetResponse result) {
                            Net.LoginResponse res = (Net.LoginResponse) result;
                            // Replaces the app's profile object with the server's, unlike
                            // ProfileActivity, which copies fields into the existing one.
                            app.myInfo = res.myInfo;
                            app.myInfo.saveToPreferences(RegisterActivity.this);

                            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the sign-up screen, so back from MainActivity does
                            // not return to it.
                            finish();
                        }

                        @Override
                        public void onError(int returnCode, String errorDescription) {
                            Toast.makeText(RegisterActivity.this, errorDescription, Toast.LENGTH_SHORT).show();
                            pbLoading.setVisibility(View.GONE);
                            btRegister.setEnabled(true);
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled or empty results; a null account name leaves the current email.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String authAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (authAccount != null)
                tvMail.setText(authAccount);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back closes the screen only when the helper allows it; otherwise
        // the press is consumed.
        if (exitHelper.shouldExitOnBack())
            finish();
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard before a dialog opens or the request is sent so it does not cover
        // them.
        KeyboardUtils.hideKeyboard(this, etNickname);

        switch (view.getId()) {
            case R.id.tvMail:
                chooseAccount();
                break;
            case R.id.tvAge:
                showYearDialog();
                break;
            case R.id.btRegister:
                register();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        exitHelper = new DoubleBackExitHelper(this);
        app = (MyApplication) getApplicationContext();
        initViews();

        // The listener passed here opens the home screen and finishes this activity; the dialog is
        // shown over the form on every create.
        PrivacyPolicyDialog dialog = PrivacyPolicyDialog.newInstance(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK is set because the home intent starts an activity outside this task.
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

}
