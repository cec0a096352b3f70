/*
 * ButterKnife's binding for PhotoSelectDialog: it fills the dialog's view fields from the source
 * hierarchy and routes three clicks to its handlers. The constructor does all lookups and wiring
 * in one pass. unbind reverses this, clearing the target's fields and the listeners on the views
 * it kept.
 */
package com.ixlefen.meeting.dialog;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class PhotoSelectDialog_ViewBinding implements Unbinder {
  private PhotoSelectDialog target;

  /**
   * Clicked views are kept so unbind can detach their listeners after the target's fields are
   * cleared.
   */
  private View viewCamera;

  private View viewGallary;

  private View viewDialogContent;

  public PhotoSelectDialog_ViewBinding(final PhotoSelectDialog target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or the view has the wrong type; the string names
    // the field in that error.
    target.m_llButtons = Utils.findRequiredViewAsType(source, R.id.llButtons, "field 'm_llButtons'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btCamera, "field 'm_btCamera' and method 'onCamera'");
    target.m_btCamera = Utils.castView(view, R.id.btCamera, "field 'm_btCamera'", ImageButton.class);
    viewCamera = view;
    // The debouncing listener drops clicks that arrive in rapid succession, so a quick double tap
    // runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btGallary, "field 'm_btGallary' and method 'onGallary'");
    target.m_btGallary = Utils.castView(view, R.id.btGallary, "field 'm_btGallary'", ImageButton.class);
    viewGallary = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGallary();
      }
    });
    // The container has a click handler but no field, so its view is looked up without a cast.
    view = Utils.findRequiredView(source, R.id.flDialogContent, "method 'onViewClick'");
    viewDialogContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoSelectDialog target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_llButtons = null;
    target.m_btCamera = null;
    target.m_btGallary = null;

    viewCamera.setOnClickListener(null);
    viewCamera = null;
    viewGallary.setOnClickListener(null);
    viewGallary = null;
    viewDialogContent.setOnClickListener(null);
    viewDialogContent = null;
  }
}
