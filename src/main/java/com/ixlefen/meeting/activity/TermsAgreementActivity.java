package com.ixlefen.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.dialog.TermsAgreementViewFragment;
import com.ixlefen.v02.R;

/**
 * Terms consent screen: the start button only enables once all four terms are checked, and it
 * returns RESULT_OK to the caller.
 */
public class TermsAgreementActivity extends AppCompatActivity {
    @BindView(R.id.cbAgreeAll)
    CheckBox m_cbAgreeAll;

    @BindView(R.id.cbAgreeUsage)
    CheckBox m_cbUsageAgreement;

    @BindView(R.id.cbAgreeLocation) CheckBox m_cbLocationService;

    @BindView(R.id.cbAgreePrivacy) CheckBox m_cbPrivacyPolicy;

    @BindView(R.id.cbAgreePhone) CheckBox m_cbOperatorAccess;

    @BindView(R.id.btAgreeAndStart) Button m_btAgreeAndStart;

    @OnClick public void onShowUsageTerms() { TermsAgreementViewFragment.newInstance(0).show(getFragmentManager(), null); }

    @OnClick public void onShowPrivacyTerms() { TermsAgreementViewFragment.newInstance(1).show(getFragmentManager(), null); }

    @OnClick public void onShowLocationTerms() { TermsAgreementViewFragment.newInstance(2).show(getFragmentManager(), null); }

    @OnClick public void onShowPhoneTerms() { TermsAgreementViewFragment.newInstance(3).show(getFragmentManager(), null); }

    /**
     * "Agree all" sets all four boxes and the start button to its own state.
     */
    @OnClick public void onAgreeAllClick() {
        m_btAgreeAndStart.setEnabled(m_cbAgreeAll.isChecked());

        m_cbUsageAgreement.setChecked(m_cbAgreeAll.isChecked());
        m_cbPrivacyPolicy.setChecked(m_cbAgreeAll.isChecked());
        m_cbLocationService.setChecked(m_cbAgreeAll.isChecked());
        m_cbOperatorAccess.setChecked(m_cbAgreeAll.isChecked());
    }

    /**
     * The start button and "agree all" both follow whether all four individual boxes are checked.
     */
    @OnClick public void onTermsClick() {
        m_btAgreeAndStart.setEnabled(
            m_cbUsageAgreement.isChecked() &&
            m_cbPrivacyPolicy.isChecked() &&
            m_cbLocationService.isChecked() &&
            m_cbOperatorAccess.isChecked()
        );

        m_cbAgreeAll.setChecked(
            m_cbUsageAgreement.isChecked() &&
            m_cbPrivacyPolicy.isChecked() &&
            m_cbLocationService.isChecked() &&
            m_cbOperatorAccess.isChecked()) ;
    }

    @OnClick public void onAgreeAndStart(){
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sends the user to the home screen without finishing, so no result ever reaches
     * SplashActivity from here.
     */
    @OnClick public void onQuit(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Back does not finish, so this screen cannot be skipped; it only goes to the home screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_agreement);
        ButterKnife.bind(this);
    }
}
