/*
 * Connects a ChargeFragment to its inflated layout. The constructor fills the fragment's title and
 * balance text fields from source and attaches a click listener to each of the nine option rows.
 * All of these listeners forward to the fragment's single onClick, which tells the rows apart by
 * view id. Each row view is kept in a field so that unbind can later detach its listener and drop
 * the reference.
 */
package com.ixlefen.meeting.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class ChargeFragment_ViewBinding implements Unbinder {
  private ChargeFragment target;

  private View viewItem2;

  private View viewItem3;

  private View viewItem4;

  private View viewItem5;

  private View viewItem6;

  private View viewItem7;

  private View viewItemFbLike;

  private View viewItemAdSync;

  private View viewItemTnk;

  /**
   * Utils.findRequiredView and findRequiredViewAsType throw when the id is absent from source or
   * has the wrong type, using the quoted description to name the field or method in the message.
   * The layout must therefore contain every id looked up here.
   */
  public ChargeFragment_ViewBinding(final ChargeFragment target, View source) {
    this.target = target;

    View view;
    target.m_tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'm_tvTitle'", TextView.class);
    target.m_tvMyPoint = Utils.findRequiredViewAsType(source, R.id.tvMyPoint, "field 'm_tvMyPoint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llItem2, "method 'onClick'");
    viewItem2 = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so a quick
    // double tap on a purchase row normally reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the tapped view itself so that ChargeFragment.onClick can switch on its id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItem3, "method 'onClick'");
    viewItem3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItem4, "method 'onClick'");
    viewItem4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItem5, "method 'onClick'");
    viewItem5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItem6, "method 'onClick'");
    viewItem6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItem7, "method 'onClick'");
    viewItem7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItemFbLike, "method 'onClick'");
    viewItemFbLike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItemAdSync, "method 'onClick'");
    viewItemAdSync = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItemTnk, "method 'onClick'");
    viewItemTnk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // target doubles as the bound flag: it is cleared below, so a second unbind returns here
    // without touching the views that were already nulled.
    if (target == null) {
      return;
    }
    target.m_tvTitle = null;
    target.m_tvMyPoint = null;
    target = null;

    // Listeners are removed before the references are dropped, so the row views no longer call
    // into the fragment once unbound.
    viewItem2.setOnClickListener(null);
    viewItem2 = null;
    viewItem3.setOnClickListener(null);
    viewItem3 = null;
    viewItem4.setOnClickListener(null);
    viewItem4 = null;
    viewItem5.setOnClickListener(null);
    viewItem5 = null;
    viewItem6.setOnClickListener(null);
    viewItem6 = null;
    viewItem7.setOnClickListener(null);
    viewItem7 = null;
    viewItemFbLike.setOnClickListener(null);
    viewItemFbLike = null;
    viewItemAdSync.setOnClickListener(null);
    viewItemAdSync = null;
    viewItemTnk.setOnClickListener(null);
    viewItemTnk = null;
  }

}
