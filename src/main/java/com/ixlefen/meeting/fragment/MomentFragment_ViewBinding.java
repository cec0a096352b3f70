/*
 * Connects MomentFragment's views to its fields and spinner callbacks. The constructor looks up
 * each required view by id in the source view and casts it into the fragment's field. For the
 * three spinners it also installs an item-selected listener that forwards the spinner and the
 * chosen position to the matching handler. Those spinner views are kept in this object so unbind
 * can later detach their listeners. unbind works once; a second call finds target null and throws
 * IllegalStateException.
 */
package com.ixlefen.meeting.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlefen.meeting.view.SelectAgainSpinner;
import com.ixlefen.v02.R;

public class MomentFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private MomentFragment target;

  /**
   * Kept only so unbind can remove this spinner's listener; areaView and friendView serve the same
   * purpose.
   */
  private View categoryView;

  private View areaView;

  private View friendView;

  public MomentFragment_ViewBinding(final MomentFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout; the description string names
    // the field and method in that failure message.
    view = Utils.findRequiredView(source, R.id.sp_category, "field 'mCategory' and method 'onCategory'");
    target.mCategory = Utils.castView(view, R.id.sp_category, "field 'mCategory'", SelectAgainSpinner.class);
    categoryView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // The parent is cast to Spinner for the handler's first parameter; the row view and row id
        // are dropped and only the position is passed on.
        target.onCategory(Utils.castParam(parent, "onItemSelected", 0, "onCategory", 0, Spinner.class), position);
      }

      // A cleared selection is ignored, so only a real selection reaches the fragment.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.sp_area, "field 'mArea' and method 'onArea'");
    target.mArea = Utils.castView(view, R.id.sp_area, "field 'mArea'", SelectAgainSpinner.class);
    areaView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onArea(Utils.castParam(parent, "onItemSelected", 0, "onArea", 0, Spinner.class), position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.sp_friend, "field 'mFriend' and method 'onFriend'");
    target.mFriend = Utils.castView(view, R.id.sp_friend, "field 'mFriend'", SelectAgainSpinner.class);
    friendView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onFriend(Utils.castParam(parent, "onItemSelected", 0, "onFriend", 0, Spinner.class), position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // These three views get no listeners, so they are only cast into the fields and not remembered
    // here.
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MomentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so that a repeated unbind call fails the check above.
    this.target = null;

    // Fields are nulled before the listeners are removed; the stored spinner views still allow
    // that removal afterwards.
    target.mCategory = null;
    target.mArea = null;
    target.mFriend = null;
    target.pbLoading = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;

    ((AdapterView<?>) categoryView).setOnItemSelectedListener(null);
    categoryView = null;
    ((AdapterView<?>) areaView).setOnItemSelectedListener(null);
    areaView = null;
    ((AdapterView<?>) friendView).setOnItemSelectedListener(null);
    friendView = null;
  }
}
