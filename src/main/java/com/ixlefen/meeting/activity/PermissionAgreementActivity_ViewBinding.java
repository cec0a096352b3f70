/*
 * Wires the two buttons of the permission screen to the activity's onAgree and onQuit through
 * debouncing click listeners, and keeps the found views so unbind can detach them again. Build it
 * once after the layout is set; unbind may run only once, because it clears target first and a
 * second call then throws.
 */
package com.ixlefen.meeting.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

/**
 * Binds the click handlers of PermissionAgreementActivity; the view IDs must exist in
 * activity_permission_agreement.
 */
public class PermissionAgreementActivity_ViewBinding implements Unbinder {
  private PermissionAgreementActivity target;

  private View viewAgree;

  private View viewQuit;

  public PermissionAgreementActivity_ViewBinding(final PermissionAgreementActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btPermissionAgree, "method 'onAgree'");
    viewAgree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAgree();
      }
    });
    view = Utils.findRequiredView(source, R.id.btPermissionQuit, "method 'onQuit'");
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops the anonymous class and its reference to target, so the buttons
    // no longer keep the activity reachable.
    viewAgree.setOnClickListener(null);
    viewAgree = null;
    viewQuit.setOnClickListener(null);
    viewQuit = null;
  }
}
