package com.ixlefen.meeting.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

/**
 * Binds the consent screen's views and click handlers; the view IDs and fields must match the
 * annotations in TermsAgreementActivity.
 */
public class TermsAgreementActivity_ViewBinding implements Unbinder {
  private TermsAgreementActivity target;

  private View viewAgreeAll;

  private View viewQuit;

  private View viewAgreeUsage;

  private View viewAgreePrivacy;

  private View viewAgreeLocation;

  private View viewAgreePhone;

  private View viewAgreeAndStart;

  private View viewShowUsageTerms;

  private View viewShowPrivacyTerms;

  private View viewShowLocationTerms;

  private View viewShowPhoneTerms;

  public TermsAgreementActivity_ViewBinding(final TermsAgreementActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is missing from the layout, so every bound ID has to exist
    // in activity_terms_agreement.
    view = Utils.findRequiredView(source, R.id.cbAgreeAll, "field 'm_cbAgreeAll' and method 'onAgreeAllClick'");
    target.m_cbAgreeAll = Utils.castView(view, R.id.cbAgreeAll, "field 'm_cbAgreeAll'", CheckBox.class);
    viewAgreeAll = view;
    // Debounced listener, so rapid repeated taps do not fire the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAgreeAllClick();
      }
    });
    // All four individual boxes share onTermsClick so the aggregate state gets recomputed after
    // each toggle.
    view = Utils.findRequiredView(source, R.id.cbAgreeUsage, "field 'm_cbUsageAgreement' and method 'onTermsClick'");
    target.m_cbUsageAgreement = Utils.castView(view, R.id.cbAgreeUsage, "field 'm_cbUsageAgreement'", CheckBox.class);
    viewAgreeUsage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTermsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cbAgreePrivacy, "field 'm_cbPrivacyPolicy' and method 'onTermsClick'");
    target.m_cbPrivacyPolicy = Utils.castView(view, R.id.cbAgreePrivacy, "field 'm_cbPrivacyPolicy'", CheckBox.class);
    viewAgreePrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTermsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cbAgreeLocation, "field 'm_cbLocationService' and method 'onTermsClick'");
    target.m_cbLocationService = Utils.castView(view, R.id.cbAgreeLocation, "field 'm_cbLocationService'", CheckBox.class);
    viewAgreeLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTermsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cbAgreePhone, "field 'm_cbOperatorAccess' and method 'onTermsClick'");
    target.m_cbOperatorAccess = Utils.castView(view, R.id.cbAgreePhone, "field 'm_cbOperatorAccess'", CheckBox.class);
    viewAgreePhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTermsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btAgreeAndStart, "field 'm_btAgreeAndStart' and method 'onAgreeAndStart'");
    target.m_btAgreeAndStart = Utils.castView(view, R.id.btAgreeAndStart, "field 'm_btAgreeAndStart'", Button.class);
    viewAgreeAndStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAgreeAndStart();
      }
    });
    // The show-terms buttons only get handlers, not fields, so they are kept here just to detach
    // listeners in unbind.
    view = Utils.findRequiredView(source, R.id.btnShowUsageTerms, "method 'onShowUsageTerms'");
    viewShowUsageTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowUsageTerms();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShowPrivacyTerms, "method 'onShowPrivacyTerms'");
    viewShowPrivacyTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowPrivacyTerms();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShowLocationTerms, "method 'onShowLocationTerms'");
    viewShowLocationTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowLocationTerms();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShowPhoneTerms, "method 'onShowPhoneTerms'");
    viewShowPhoneTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowPhoneTerms();
      }
    });
    view = Utils.findRequiredView(source, R.id.llQuit, "method 'onQuit'");
    viewQuit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQuit();
      }
    });
  }

  @Override
  public void unbind() {
    TermsAgreementActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_cbAgreeAll = null;
    target.m_cbUsageAgreement = null;
    target.m_cbPrivacyPolicy = null;
    target.m_cbLocationService = null;
    target.m_cbOperatorAccess = null;
    target.m_btAgreeAndStart = null;

    // Detaching the listeners drops their references to the activity, so it is not held after
    // unbinding.
    viewAgreeAll.setOnClickListener(null);
    viewAgreeAll = null;
    viewAgreeUsage.setOnClickListener(null);
    viewAgreeUsage = null;
    viewAgreePrivacy.setOnClickListener(null);
    viewAgreePrivacy = null;
    viewAgreeLocation.setOnClickListener(null);
    viewAgreeLocation = null;
    viewAgreePhone.setOnClickListener(null);
    viewAgreePhone = null;
    viewAgreeAndStart.setOnClickListener(null);
    viewAgreeAndStart = null;
    viewShowUsageTerms.setOnClickListener(null);
    viewShowUsageTerms = null;
    viewShowPrivacyTerms.setOnClickListener(null);
    viewShowPrivacyTerms = null;
    viewShowLocationTerms.setOnClickListener(null);
    viewShowLocationTerms = null;
    viewShowPhoneTerms.setOnClickListener(null);
    viewShowPhoneTerms = null;
    viewQuit.setOnClickListener(null);
    viewQuit = null;
  }
}
