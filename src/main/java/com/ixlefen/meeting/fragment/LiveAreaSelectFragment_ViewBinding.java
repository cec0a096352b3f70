/*
 * Connects a LiveAreaSelectFragment to its layout. The constructor fills the two image fields and
 * attaches click listeners that call onWorld, onDomestic and onViewClick on the fragment, and it
 * keeps each clicked view so unbind can detach it.
 */
package com.ixlefen.meeting.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class LiveAreaSelectFragment_ViewBinding implements Unbinder {
  private LiveAreaSelectFragment target;

  private View viewWorld;

  private View viewDomestic;

  private View viewFragment;

  public LiveAreaSelectFragment_ViewBinding(final LiveAreaSelectFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source, quoting the description in the message.
    // The image fields are set before the listeners, so a click always finds them filled.
    target.m_ivWorld = Utils.findRequiredViewAsType(source, R.id.ivWorld, "field 'm_ivWorld'", ImageView.class);
    target.m_ivDomestic = Utils.findRequiredViewAsType(source, R.id.ivDomestic, "field 'm_ivDomestic'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btWorld, "method 'onWorld'");
    viewWorld = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWorld();
      }
    });
    view = Utils.findRequiredView(source, R.id.btDomestic, "method 'onDomestic'");
    viewDomestic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDomestic();
      }
    });
    view = Utils.findRequiredView(source, R.id.vwFragment, "method 'onViewClick'");
    viewFragment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target means unbind already ran; without this check the later steps would touch
    // references that the first call nulled.
    if (target == null) {
      return;
    }
    target.m_ivWorld = null;
    target.m_ivDomestic = null;
    target = null;

    viewWorld.setOnClickListener(null);
    viewWorld = null;
    viewDomestic.setOnClickListener(null);
    viewDomestic = null;
    viewFragment.setOnClickListener(null);
    viewFragment = null;
  }

}
