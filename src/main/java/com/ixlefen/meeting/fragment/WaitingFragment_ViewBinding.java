/*
 * Connects a WaitingFragment to its layout for ButterKnife. The constructor stores the country
 * spinner in target.mSpCountries and routes close-button clicks to target.onClose through a
 * debouncing listener. unbind undoes both and may run only once.
 */
package com.ixlefen.meeting.fragment;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class WaitingFragment_ViewBinding implements Unbinder {
  private WaitingFragment target;

  private View closeView;

  public WaitingFragment_ViewBinding(final WaitingFragment target, View source) {
    this.target = target;

    View view;
    target.mSpCountries = Utils.findRequiredViewAsType(source, R.id.spCountry, "field 'mSpCountries'", Spinner.class);
    // findRequiredView throws if the view is absent from source, naming the method in the message.
    view = Utils.findRequiredView(source, R.id.btClose, "method 'onClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    WaitingFragment target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpCountries = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
