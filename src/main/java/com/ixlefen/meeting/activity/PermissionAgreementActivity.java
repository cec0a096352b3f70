package com.ixlefen.meeting.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.v02.R;

/**
 * Permission notice shown after the terms screen: explains the permissions SplashActivity asks for
 * next (accounts, phone state, fine and coarse location), and its agree button returns RESULT_OK
 * to the caller, which then shows the system permission prompt.
 */
public class PermissionAgreementActivity extends SecureActivity {

    /**
     * RESULT_OK has to be set before finish(), or the caller's result callback sees
     * RESULT_CANCELED.
     */
    @OnClick(R.id.btPermissionAgree) public void onAgree(){
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sends the user to the home screen without finishing, like the terms screen, so no result
     * reaches SplashActivity from here.
     */
    @OnClick(R.id.btPermissionQuit) public void onQuit(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Home opens in its own task and this activity stays unfinished beneath it, so coming back
        // to the app shows this screen again.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Back does not finish, so this screen cannot be skipped; it only goes to the home screen.
     */
    @Override
    public void onBackPressed() {
        onQuit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, which looks up btPermissionAgree and
        // btPermissionQuit in it.
        setContentView(R.layout.activity_permission_agreement);
        ButterKnife.bind(this);
    }
}
