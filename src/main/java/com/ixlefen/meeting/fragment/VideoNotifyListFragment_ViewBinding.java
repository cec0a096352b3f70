/*
 * Binds VideoNotifyListFragment's refresh layout and list into its fields. It also attaches
 * debounced click listeners to four views, which call onClose, onViewClick, onReadAll and
 * onDeleteAll. The clickable views are kept so unbind can remove their listeners. unbind works
 * once and then throws IllegalStateException.
 */
package com.ixlefen.meeting.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class VideoNotifyListFragment_ViewBinding implements Unbinder {
  private VideoNotifyListFragment target;

  /**
   * Kept only so unbind can clear its listener; the other three view fields serve the same
   * purpose.
   */
  private View closeView;

  private View fragmentView;

  private View readAllView;

  private View deleteAllView;

  public VideoNotifyListFragment_ViewBinding(final VideoNotifyListFragment target, View source) {
    this.target = target;

    View view;
    target.m_srLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_srLayout'", SwipeRefreshLayout.class);
    target.m_rvVideoNotify = Utils.findRequiredViewAsType(source, R.id.rvVideoNotify, "field 'm_rvVideoNotify'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onClose'");
    closeView = view;
    // DebouncingOnClickListener drops clicks that arrive too close together, so a double tap calls
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
    // The background view triggers the same back-stack pop as the close icon, through onViewClick.
    view = Utils.findRequiredView(source, R.id.vwFragment, "method 'onViewClick'");
    fragmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btReadAll, "method 'onReadAll'");
    readAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReadAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btDeleteAll, "method 'onDeleteAll'");
    deleteAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteAll();
      }
    });
  }

  @Override
  public void unbind() {
    VideoNotifyListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw.
    this.target = null;

    target.m_srLayout = null;
    target.m_rvVideoNotify = null;

    // Removing the listeners stops clicks from reaching the fragment after unbind.
    closeView.setOnClickListener(null);
    closeView = null;
    fragmentView.setOnClickListener(null);
    fragmentView = null;
    readAllView.setOnClickListener(null);
    readAllView = null;
    deleteAllView.setOnClickListener(null);
    deleteAllView = null;
  }
}
