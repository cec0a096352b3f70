/*
 * Connects MessageDropdownMenuFragment's view fields and click handlers to the views of its
 * inflated layout. The constructor looks up every required view, fills the fragment's fields, and
 * installs a DebouncingOnClickListener that calls the matching handler. It keeps each clicked view
 * in its own field so that unbind can detach the listener later. unbind clears the fragment's
 * fields and every listener, and it may run only once.
 */
package com.ixlefen.meeting.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class MessageDropdownMenuFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared.
   */
  private MessageDropdownMenuFragment target;

  private View viewAddFriend;

  private View viewReport;

  private View viewMsgSend;

  private View viewMsgDelete;

  private View viewUserBlock;

  private View viewVideoCall;

  private View viewFragment;

  private View viewSendPhoto;

  public MessageDropdownMenuFragment_ViewBinding(final MessageDropdownMenuFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.m_tvAddFriend = Utils.findRequiredViewAsType(source, R.id.tvAddFriend, "field 'm_tvAddFriend'", TextView.class);
    target.m_tvUserBlock = Utils.findRequiredViewAsType(source, R.id.tvUserBlock, "field 'm_tvUserBlock'", TextView.class);
    // btAddFriend is both a field and a click target, so it is looked up once, cast for the field,
    // and the same View is kept for unbind.
    view = Utils.findRequiredView(source, R.id.btAddFriend, "field 'm_btAddFriend' and method 'onAddFriend'");
    target.m_btAddFriend = Utils.castView(view, R.id.btAddFriend, "field 'm_btAddFriend'", ImageButton.class);
    viewAddFriend = view;
    // The debouncing listener drops extra clicks that arrive in quick succession, so one tap sends
    // one action to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFriend();
      }
    });
    view = Utils.findRequiredView(source, R.id.btUserBlock, "field 'm_btUserBlock' and method 'onUserBlock'");
    target.m_btUserBlock = Utils.castView(view, R.id.btUserBlock, "field 'm_btUserBlock'", ImageButton.class);
    viewUserBlock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserBlock();
      }
    });
    target.m_llReport = Utils.findRequiredViewAsType(source, R.id.llReport, "field 'm_llReport'", LinearLayout.class);
    // Method-only binding: btMsgDelete has no field in the fragment, only a handler.
    view = Utils.findRequiredView(source, R.id.btMsgDelete, "method 'onMsgDelete'");
    viewMsgDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMsgDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.btMsgSend, "method 'onMsgSend'");
    viewMsgSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMsgSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.btVideoCall, "method 'onVideoCall'");
    viewVideoCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoCall();
      }
    });
    // The vwFragment view is the area that dismisses the menu through onViewClick.
    view = Utils.findRequiredView(source, R.id.vwFragment, "method 'onViewClick'");
    viewFragment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btReport, "method 'onReportClick'");
    viewReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btSendPhoto, "method 'onSendPhotoClick'");
    viewSendPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendPhotoClick();
      }
    });
  }

  @Override
  public void unbind() {
    MessageDropdownMenuFragment target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after they are unbound.
    target.m_tvAddFriend = null;
    target.m_tvUserBlock = null;
    target.m_btAddFriend = null;
    target.m_btUserBlock = null;
    target.m_llReport = null;

    // Removing each listener drops the anonymous listener's reference to the fragment.
    viewAddFriend.setOnClickListener(null);
    viewAddFriend = null;
    viewUserBlock.setOnClickListener(null);
    viewUserBlock = null;
    viewMsgDelete.setOnClickListener(null);
    viewMsgDelete = null;
    viewMsgSend.setOnClickListener(null);
    viewMsgSend = null;
    viewVideoCall.setOnClickListener(null);
    viewVideoCall = null;
    viewFragment.setOnClickListener(null);
    viewFragment = null;
    viewReport.setOnClickListener(null);
    viewReport = null;
    viewSendPhoto.setOnClickListener(null);
    viewSendPhoto = null;
  }
}
