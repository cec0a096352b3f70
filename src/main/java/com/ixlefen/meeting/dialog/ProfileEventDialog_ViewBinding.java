/*
 * ButterKnife's binding for ProfileEventDialog: it assigns the three hint text views and the
 * don't-show-today button, and routes three button clicks to the dialog's handlers. unbind clears
 * those fields and the listeners on the kept views, and a second call throws.
 */
package com.ixlefen.meeting.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class ProfileEventDialog_ViewBinding implements Unbinder {
  private ProfileEventDialog target;

  private View viewGotoProfile;

  private View viewDontShowToday;

  private View viewClose;

  public ProfileEventDialog_ViewBinding(final ProfileEventDialog target, View source) {
    this.target = target;

    View view;
    // These lookups throw if an id is missing or the view has the wrong type, naming the field in
    // the message.
    target.m_tvHint1 = Utils.findRequiredViewAsType(source, R.id.tvHint1, "field 'm_tvHint1'", TextView.class);
    target.m_tvHint2 = Utils.findRequiredViewAsType(source, R.id.tvHint2, "field 'm_tvHint2'", TextView.class);
    target.m_tvHint3 = Utils.findRequiredViewAsType(source, R.id.tvHint3, "field 'm_tvHint3'", TextView.class);
    // This button is both a field and a click target, so one lookup serves both the cast and the
    // listener.
    view = Utils.findRequiredView(source, R.id.btDontShowToday, "field 'm_btDontShowToday' and method 'onDontShowToday'");
    target.m_btDontShowToday = Utils.castView(view, R.id.btDontShowToday, "field 'm_btDontShowToday'", Button.class);
    viewDontShowToday = view;
    // The debouncing listener lets a rapid double tap run the toggle once instead of flipping it
    // back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDontShowToday();
      }
    });
    // The go-to-profile and close buttons have handlers but no fields, so their views are kept
    // only so unbind can remove the listeners.
    view = Utils.findRequiredView(source, R.id.btGotoProfile, "method 'onGotoProfile'");
    viewGotoProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGotoProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.btClose, "method 'onClose'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileEventDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at once.
    this.target = null;

    target.m_tvHint1 = null;
    target.m_tvHint2 = null;
    target.m_tvHint3 = null;
    target.m_btDontShowToday = null;

    // Removing the listeners stops the views from calling into the dialog after unbinding.
    viewDontShowToday.setOnClickListener(null);
    viewDontShowToday = null;
    viewGotoProfile.setOnClickListener(null);
    viewGotoProfile = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
