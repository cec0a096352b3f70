/*
 * Connects a LiveUserFragment to its layout. The notifications button is stored in the fragment's
 * mBtNotifications field and also given a click listener, while the bookmark and waiting-room
 * buttons only get listeners. Each listener calls the matching fragment method.
 */
package com.ixlefen.meeting.fragment;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class LiveUserFragment_ViewBinding implements Unbinder {
  private LiveUserFragment target;

  private View viewNotifications;

  private View viewBookmark;

  private View viewWaitingRoom;

  public LiveUserFragment_ViewBinding(final LiveUserFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btNotifications, "field 'mBtNotifications' and method 'onNotifications'");
    // The view is found once and then cast to ImageButton; the cast throws with the quoted field
    // name if the layout uses another type.
    target.mBtNotifications = Utils.castView(view, R.id.btNotifications, "field 'mBtNotifications'", ImageButton.class);
    viewNotifications = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNotifications();
      }
    });
    view = Utils.findRequiredView(source, R.id.btBookmark, "method 'onBookmark'");
    viewBookmark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBookmark();
      }
    });
    view = Utils.findRequiredView(source, R.id.btWaitingRoom, "method 'onWaitingRoom'");
    viewWaitingRoom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWaitingRoom();
      }
    });
  }

  @Override
  public void unbind() {
    // After a first unbind target is null, so repeating the call does nothing.
    if (target == null) {
      return;
    }
    target.mBtNotifications = null;
    target = null;

    viewNotifications.setOnClickListener(null);
    viewNotifications = null;
    viewBookmark.setOnClickListener(null);
    viewBookmark = null;
    viewWaitingRoom.setOnClickListener(null);
    viewWaitingRoom = null;
  }

}
