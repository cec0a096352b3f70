/*
 * Wires btReadAll and btDeleteAll to MessageListFragment's onReadAll and onDeleteAll through
 * debounced click listeners, and keeps both views so unbind can detach the listeners. No fields
 * are bound. A second unbind throws IllegalStateException.
 */
package com.ixlefen.meeting.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class MessageListFragment_ViewBinding implements Unbinder {
  private MessageListFragment target;

  private View viewReadAll;

  private View viewDeleteAll;

  public MessageListFragment_ViewBinding(final MessageListFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.btReadAll, "method 'onReadAll'");
    viewReadAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReadAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btDeleteAll, "method 'onDeleteAll'");
    viewDeleteAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteAll();
      }
    });
  }

  @Override
  public void unbind() {
    MessageListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewReadAll.setOnClickListener(null);
    viewReadAll = null;
    viewDeleteAll.setOnClickListener(null);
    viewDeleteAll = null;
  }
}
