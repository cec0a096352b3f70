/*
 * Connects RegisterActivity's view fields to views inside a given root and later clears them. The
 * constructor finds each id in source, checks its type and assigns the view to the target. unbind
 * nulls the same fields and drops the target. btAlarmNote and btAlarmVideo are bound to the ids
 * ending in On, so isChecked in register reads those buttons.
 */
package com.ixlefen.meeting.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    target.llCode = Utils.findRequiredViewAsType(source, R.id.llCode, "field 'llCode'", LinearLayout.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.etNickname = Utils.findRequiredViewAsType(source, R.id.etNickname, "field 'etNickname'", EditText.class);
    target.tvMail = Utils.findRequiredViewAsType(source, R.id.tvMail, "field 'tvMail'", TextView.class);
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.tvAge, "field 'tvAge'", TextView.class);
    target.tvMotto = Utils.findRequiredViewAsType(source, R.id.tvMotto, "field 'tvMotto'", EditText.class);
    target.btSexMale = Utils.findRequiredViewAsType(source, R.id.btSexMale, "field 'btSexMale'", RadioButton.class);
    // The field name differs from the id; the failure message uses the field name.
    target.btAlarmNote = Utils.findRequiredViewAsType(source, R.id.btAlarmNoteOn, "field 'btAlarmNote'", RadioButton.class);
    target.btAlarmVideo = Utils.findRequiredViewAsType(source, R.id.btAlarmVideoOn, "field 'btAlarmVideo'", RadioButton.class);
    target.btRegister = Utils.findRequiredViewAsType(source, R.id.btRegister, "field 'btRegister'", Button.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // Throws on a second call, so each binding is unbound at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llCode = null;
    target.etCode = null;
    target.etNickname = null;
    target.tvMail = null;
    target.tvAge = null;
    target.tvMotto = null;
    target.btSexMale = null;
    target.btAlarmNote = null;
    target.btAlarmVideo = null;
    target.btRegister = null;
    target.pbLoading = null;
  }
}
