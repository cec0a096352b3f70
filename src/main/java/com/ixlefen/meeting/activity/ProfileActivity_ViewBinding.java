/*
 * Connects ProfileActivity's view fields to views inside a given root and later clears them. The
 * constructor looks up each id in source, checks its type and stores the view on the target.
 * unbind nulls every field and drops the target, so the views are not held after teardown. Each
 * field here must match an @BindView field in ProfileActivity, and a missing or mistyped view
 * makes the lookup fail during construction.
 */
package com.ixlefen.meeting.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  /**
   * source is the root view searched for every id; all lookups happen once, here.
   */
  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    this.target = target;

    // The quoted string names the field in the failure message if the view is missing or of
    // another type.
    target.etNickname = Utils.findRequiredViewAsType(source, R.id.etNickname, "field 'etNickname'", EditText.class);
    target.tvMail = Utils.findRequiredViewAsType(source, R.id.tvMail, "field 'tvMail'", TextView.class);
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.tvAge, "field 'tvAge'", TextView.class);
    target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tvCountry, "field 'tvCountry'", TextView.class);
    target.tvMotto = Utils.findRequiredViewAsType(source, R.id.tvMotto, "field 'tvMotto'", EditText.class);
    target.tvPoint = Utils.findRequiredViewAsType(source, R.id.tvPoint, "field 'tvPoint'", TextView.class);
    target.tvCash = Utils.findRequiredViewAsType(source, R.id.tvCash, "field 'tvCash'", TextView.class);
    target.btSexMale = Utils.findRequiredViewAsType(source, R.id.btSexMale, "field 'btSexMale'", RadioButton.class);
    target.btSexFemale = Utils.findRequiredViewAsType(source, R.id.btSexFemale, "field 'btSexFemale'", RadioButton.class);
    target.swSound = Utils.findRequiredViewAsType(source, R.id.swSound, "field 'swSound'", Switch.class);
    target.swVibration = Utils.findRequiredViewAsType(source, R.id.swVibration, "field 'swVibration'", Switch.class);
    target.btAlarmVideoOn = Utils.findRequiredViewAsType(source, R.id.btAlarmVideoOn, "field 'btAlarmVideoOn'", RadioButton.class);
    target.btAlarmVideoOff = Utils.findRequiredViewAsType(source, R.id.btAlarmVideoOff, "field 'btAlarmVideoOff'", RadioButton.class);
    target.btWaitingOn = Utils.findRequiredViewAsType(source, R.id.btWaitingOn, "field 'btWaitingOn'", RadioButton.class);
    target.btWaitingOff = Utils.findRequiredViewAsType(source, R.id.btWaitingOff, "field 'btWaitingOff'", RadioButton.class);
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding itself no longer references the activity.
    this.target = null;

    target.etNickname = null;
    target.tvMail = null;
    target.tvAge = null;
    target.tvCountry = null;
    target.tvMotto = null;
    target.tvPoint = null;
    target.tvCash = null;
    target.btSexMale = null;
    target.btSexFemale = null;
    target.swSound = null;
    target.swVibration = null;
    target.btAlarmVideoOn = null;
    target.btAlarmVideoOff = null;
    target.btWaitingOn = null;
    target.btWaitingOff = null;
  }
}
