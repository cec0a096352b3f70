/*
 * Shows and edits the signed-in user's profile held in the application's shared myInfo object. The
 * cached copy is drawn first and the server copy is fetched after it. onCreate binds views, wires
 * click targets and fills the fields from app.myInfo through showProfile, then calls loadProfile,
 * whose reply overwrites app.myInfo, saves it to preferences and redraws. The mail, age and
 * country pickers change only the on-screen views, and nothing reaches app.myInfo until the
 * register button passes validateInput and the server update in saveProfile succeeds. The charge
 * button closes the screen and posts a sync event, and the withdraw button opens RefundActivity.
 */
package com.ixlefen.meeting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProfileActivity extends SecureActivity implements View.OnClickListener {

    @BindView(R.id.etNickname)
    EditText etNickname;
    @BindView(R.id.tvMail)
    TextView tvMail;
    @BindView(R.id.tvAge)
    TextView tvAge;
    @BindView(R.id.tvCountry)
    TextView tvCountry;
    @BindView(R.id.tvMotto)
    EditText tvMotto;
    @BindView(R.id.tvPoint)
    TextView tvPoint;
    @BindView(R.id.tvCash)
    TextView tvCash;

    @BindView(R.id.btSexMale)
    RadioButton btSexMale;
    @BindView(R.id.btSexFemale)
    RadioButton btSexFemale;
    @BindView(R.id.swSound)
    Switch swSound;
    @BindView(R.id.swVibration)
    Switch swVibration;
    @BindView(R.id.btAlarmVideoOn)
    RadioButton btAlarmVideoOn;
    @BindView(R.id.btAlarmVideoOff)
    RadioButton btAlarmVideoOff;
    @BindView(R.id.btWaitingOn)
    RadioButton btWaitingOn;
    @BindView(R.id.btWaitingOff)
    RadioButton btWaitingOff;

    /**
     * Birth-year labels, each a year followed by the common_year suffix; showYearDialog lists them
     * and saveProfile strips the suffix to parse the year back.
     */
    ArrayList<String> years = new ArrayList<>();

    /**
     * Set in onCreate before any method reads app.myInfo or app.net.
     */
    private MyApplication app;

    /**
     * Only the tapped views are wired here; the other bound views are edited in place and read
     * back in saveProfile.
     */
    private void initViews() {
        tvMail.setOnClickListener(this);
        tvAge.setOnClickListener(this);
        tvCountry.setOnClickListener(this);
        findViewById(R.id.btCharge).setOnClickListener(this);
        findViewById(R.id.btWithdraw).setOnClickListener(this);
        findViewById(R.id.btRegister).setOnClickListener(this);

        // Fills 51 entries from 2000 down to 1950, so dialog index 0 is 2000 and index 10 is 1990;
        // runs once per onCreate, so the list is built once per instance.
        for (int i = 2000; i >= 1950; i--)
            years.add(String.format("%d%s", i, getString(R.string.common_year)));
    }

    /**
     * Copies every shown field from app.myInfo into the views; runs on create with cached data and
     * again after loadProfile stores the server copy.
     */
    private void showProfile() {
        tvMail.setText(app.myInfo.email);
        etNickname.setText((app.myInfo.nickname));
        tvMotto.setText(app.myInfo.motto);
        // Appends the same suffix the years list uses so saveProfile can strip it and parse birth
        // back to an int; e.g. birth 1990 shows as 1990 followed by the suffix.
        tvAge.setText(app.myInfo.birth + getString(R.string.common_year));
        // Sex is coded 0 for male and 1 for female; any other value leaves both buttons unchecked.
        btSexMale.setChecked(app.myInfo.sex == 0);
        btSexFemale.setChecked(app.myInfo.sex == 1);
        tvCountry.setText(app.myInfo.country);
        // The tag carries the country value sent by saveProfile; it starts as myInfo.flag and is
        // replaced by a country_code entry when the user picks from the dialog.
        tvCountry.setTag(app.myInfo.flag);
        swSound.setChecked(app.myInfo.sound);
        swVibration.setChecked(app.myInfo.vibration);
        btAlarmVideoOn.setChecked(app.myInfo.alarmVideo);
        btAlarmVideoOff.setChecked(!app.myInfo.alarmVideo);
        btWaitingOn.setChecked(app.myInfo.waiting);
        btWaitingOff.setChecked(!app.myInfo.waiting);

        // Formats with the default locale's grouping, e.g. 12345 shows as 12,345 in an English
        // locale.
        tvPoint.setText(NumberFormat.getNumberInstance().format(app.myInfo.point));
        tvCash.setText(NumberFormat.getNumberInstance().format(app.myInfo.cash));
    }

    /**
     * Requests the current profile for this user and device; success copies the reply field by
     * field into the existing app.myInfo rather than replacing the object, so every holder of that
     * reference sees the update.
     */
    private void loadProfile() {
        app.net.getMyInfo(this, app.myInfo.userId,
                AppUtils.getDeviceIdOrSerial(this), new Net.NetCallback() {
                    @Override
                    public void onSuccess(Net.NetResponse result) {
                        // Assumes getMyInfo always answers with a LoginResponse; any other
                        // subtype throws ClassCastException here.
                        Net.LoginResponse res = (Net.LoginResponse) result;
                        app.myInfo.profileImage = res.myInfo.profileImage;
                        app.myInfo.nickname = res.myInfo.nickname;
                        app.myInfo.email = res.myInfo.email;
                        app.myInfo.motto = res.myInfo.motto;
                        app.myInfo.sex = res.myInfo.sex;
                        app.myInfo.birth = res.myInfo.birth;
                        app.myInfo.flag = res.myInfo.flag;
                        app.myInfo.country = res.myInfo.country;
                        app.myInfo.sound = res.myInfo.sound;
                        app.myInfo.vibration = res.myInfo.vibration;
                        app.myInfo.waiting = res.myInfo.waiting;
                        app.myInfo.point = res.myInfo.point;
                        app.myInfo.cash = res.myInfo.cash;
                        app.myInfo.status = res.myInfo.status;

                        // Persists before redrawing so the cached copy read on the next start
                        // matches what is shown.
                        app.myInfo.saveToPreferences(ProfileActivity.this);
                        showProfile();
                    }

                    // A failure leaves the cached profile on screen.
                    @Override
                    public void onError(int returnCode, String errorDescription) {
                    }
                });
    }

    /**
     * Lists the emails returned by AppUtils.getGoogleAccountEmails; a pick only changes tvMail,
     * which saveProfile later sends.
     */
    private void showAccountDialog() {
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
    }

    /**
     * The chosen label goes into tvAge with its suffix intact; saveProfile removes it.
     */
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

    private void showCountryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_select_country);
        // country_name and country_code are read at the same index, so both arrays must keep the
        // same order and length.
        builder.setItems(R.array.country_name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = getResources().getStringArray(R.array.country_name)[which];
                String code = getResources().getStringArray(R.array.country_code)[which];

                tvCountry.setText(name);
                tvCountry.setTag(code);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Checks nickname, then birth year, then motto, and shows the message for the first empty one
     * only; -1 means all passed. Email and country are not checked.
     */
    private void validateInput() {
        int msgId = -1;
        if (StringUtils.isEmpty(etNickname.getText().toString()))
            msgId = R.string.profile_nickname_empty;
        else if (StringUtils.isEmpty(tvAge.getText().toString()))
            msgId = R.string.profile_birth_empty;
        else if (StringUtils.isEmpty(tvMotto.getText().toString()))
            msgId = R.string.profile_motto_empty;
        if (msgId == -1)
            saveProfile();
        else
            Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the edited fields plus the stored userId and profileImage; the screen stays open until
     * the server answers.
     */
    private void saveProfile() {
        app.net.updateMyInfo(this,
                app.myInfo.userId, app.myInfo.profileImage,
                tvMail.getText().toString(), etNickname.getText().toString(),
                (btSexMale.isChecked() ? 0 : 1),
                Integer.parseInt(tvAge.getText().toString().replace(getString(R.string.common_year), "")),
                tvMotto.getText().toString(), false,
                btAlarmVideoOn.isChecked(),
                swSound.isChecked(), swVibration.isChecked(),
                btWaitingOn.isChecked(), (String) tvCountry.getTag(), new Net.NetCallback() {
                    @Override
                    public void onSuccess(Net.NetResponse result) {
                        Net.LoginResponse res = (Net.LoginResponse) result;
                        // Caches the server's answer rather than the form values, so what the
                        // server stored is what gets saved locally.
                        app.myInfo.profileImage = res.myInfo.profileImage;
                        app.myInfo.nickname = res.myInfo.nickname;
                        app.myInfo.email = res.myInfo.email;
                        app.myInfo.motto = res.myInfo.motto;
                        app.myInfo.sex = res.myInfo.sex;
                        app.myInfo.birth = res.myInfo.birth;
                        app.myInfo.flag = res.myInfo.flag;
                        app.myInfo.country = res.myInfo.country;
                        app.myInfo.sound = res.myInfo.sound;
                        app.myInfo.vibration = res.myInfo.vibration;
                        app.myInfo.alarmVideo = res.myInfo.alarmVideo;
                        app.myInfo.waiting = res.myInfo.waiting;
                        app.myInfo.point = res.myInfo.point;
                        app.myInfo.cash = res.myInfo.cash;
                        app.myInfo.status = res.myInfo.status;

                        app.myInfo.saveToPreferences(ProfileActivity.this);

                        Toast.makeText(ProfileActivity.this, R.string.profile_update_completed, Toast.LENGTH_LONG).show();
                        // Closes only on success; on error the form stays so the user can retry.
                        finish();
                    }

                    @Override
                    public void onError(int returnCode, String errorDescription) {
                        Toast.makeText(ProfileActivity.this, errorDescription, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Hides the soft keyboard before any dialog or screen change so it does not stay over
        // them.
        KeyboardUtils.hideKeyboard(this, etNickname);

        switch (view.getId()) {
            case R.id.tvMail:
                showAccountDialog();
                break;
            case R.id.tvAge:
                showYearDialog();
                break;
            case R.id.tvCountry:
                showCountryDialog();
                break;
            case R.id.btCharge:
                // The event is posted after finish has been requested for this screen.
                finish();
                EventBus.getDefault().post(new Events.SyncEvent());
                break;
            case R.id.btWithdraw:
                startActivity(new Intent(this, RefundActivity.class));
                break;
            case R.id.btRegister:
                validateInput();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // app.net and app.myInfo, used by every method below, come from this application object.
        app = (MyApplication) getApplicationContext();

        initViews();
        // Draws the cached profile at once; loadProfile refreshes it when the server answers.
        showProfile();
        loadProfile();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
