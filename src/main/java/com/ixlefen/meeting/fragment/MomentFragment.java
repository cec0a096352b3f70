/*
 * Shows a paged, filterable feed of moments. loadMoments asks the server for a page using the
 * current category, area, friend and friendIds filters, then either replaces the list (offset 0)
 * or appends to it; the adapter shares that list. Pull-to-refresh, a spinner change and
 * onCreateView restart at offset 0, and scrolling to the end requests the next page, guarded by
 * canLoadMore. Item actions arrive through actionListener, and the host must be a MainActivity.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.CreateMomentActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.MomentViewActivity;
import com.ixlefen.meeting.adapter.MomentRecyclerViewAdapter;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.listener.EndlessScrollListener;
import com.ixlefen.meeting.listener.MomentUserListener;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.view.SelectAgainSpinner;
import com.ixlefen.v02.R;

import java.util.ArrayList;

public class MomentFragment extends Fragment {

  public MomentFragment() {
    // Required empty public constructor
  }

  @BindView(R.id.list) RecyclerView mRecyclerView;
  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
  @BindView(R.id.sp_friend) SelectAgainSpinner mFriend;
  @BindView(R.id.sp_category) SelectAgainSpinner mCategory;
  @BindView(R.id.sp_area) SelectAgainSpinner mArea;
  @BindView(R.id.pbLoading) ProgressBar pbLoading;

  MyApplication app;
  MainActivity activity;

    /**
     * False while a page request is in flight and after a short page; true again after a full page
     * or an error.
     */
    private boolean canLoadMore = true;
    int visibleItemCount, totalItemCount, firstVisibleItem;
    LinearLayoutManager layoutManager;
    MomentRecyclerViewAdapter adapter;
  ArrayList<MomentInfo> moments = new ArrayList<>();

  /**
   * Only one filter is active at a time. A category choice resets the other two, and an area or
   * friend choice sets categoryIndex to -1 and stores position + 1, so 0 means that filter is off.
   */
  int categoryIndex = 0;
  int areaIndex = 0;
  int friendIndex = 0;
  String friendIds = "";
  /**
   * Time the view was created, used by the spinner handlers to ignore selections from the first
   * second.
   */
  long createdTime = 0;
  private MomentUserListener actionListener = new MomentUserListener() {
    @Override
    public void onMomentOpened(MomentInfo moment) {
      app.net.getMoment(activity, app.myInfo.userId, moment.id, new Net.NetCallback() {
        @Override
        public void onError(int error, String msg) {
          Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(Net.NetResponse response) {
          Net.MomentDetailResponse r = (Net.MomentDetailResponse) response;
          Intent intent = new Intent(activity, MomentViewActivity.class);
          intent.putExtra("moment_info", r.moment);
          startActivity(intent);
        }
      });
    }

    @Override
    public void onUserOpened(UserInfo user) {
      activity.showUserImage(user);
    }

    @Override
    public void onMomentDelete(final MomentInfo moment) {
      MessageDialog.show(activity, R.string.moment_03, R.string.moment_04, R.string.moment_05, R.string.moment_06, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          app.net.deleteMoment(activity, app.myInfo.userId, moment.id, new Net.NetCallback() {
            @Override
            public void onError(int code, String msg) {
              Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }

            // Removes the deleted moment from the local list, so no reload is needed.
            @Override
            public void onSuccess(Net.NetResponse response) {
              Toast.makeText(activity, R.string.moment_07, Toast.LENGTH_SHORT).show();
              moments.remove(moment);
              adapter.notifyDataSetChanged();
            }
          });
        }
      });
    }

    @Override
    public void onUserNote(UserInfo user) {
      activity.showUserProfile(user);
    }

    @Override
    public void onMomentEdit(MomentInfo moment) {
      Intent intent = new Intent(activity, CreateMomentActivity.class);
      intent.putExtra("moment_info", moment);
      startActivity(intent);
    }

    @Override
    public void onUserVideoCall(UserInfo user) {
      activity.showUserProfile(user);
    }

    @Override
    public void onUserReport(UserInfo user) {
      Toast.makeText(activity, R.string.common_not_implemented_yet, Toast.LENGTH_SHORT).show();
    }
  };

  /**
   * Shows the progress bar until either callback hides it.
   */
  private void loadMoments(final int offset, final int count) {
    pbLoading.setVisibility(View.VISIBLE);
    app.net.getMomentList(getContext(), app.myInfo.userId, categoryIndex, areaIndex, friendIndex, friendIds, offset, count, new Net.NetCallback() {
      @Override
      public void onError(int code, String msg) {
        // When the fragment is detached getContext returns null, so the callback returns before
        // touching views.
        if (getContext() == null) {
          return;
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        pbLoading.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        // Re-enables paging after a failure so scrolling can retry. The early return leaves
        // canLoadMore false if the fragment is detached.
        canLoadMore = true;
      }

      @Override
      public void onSuccess(Net.NetResponse response) {
        Net.MomentListResponse r = (Net.MomentListResponse) response;
        // A reload (offset 0) replaces the list; any other offset appends, so offset 50 adds the
        // second page after the first 50.
        if (offset == 0) moments.clear();
        moments.addAll(r.moments);
        adapter.notifyDataSetChanged();
        // A short page means no more data: asking for 50 and getting 30 stops paging until the
        // next offset-0 load.
        if (r.moments.size() < count) {
          canLoadMore = false;
        } else {
          canLoadMore = true;
        }

        pbLoading.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
      }
    });
  }

  private void setupViews(View view) {
    Context context = view.getContext();
    mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

    mSwipeRefreshLayout.setColorSchemeResources(R.color.Green, R.color.Orange, R.color.Blue, R.color.Purple);
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Pull-to-refresh reloads the first 50 with the current filters.
        loadMoments(0, 50);
      }
    });

    mRecyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(context));
    adapter = new MomentRecyclerViewAdapter(moments, actionListener);
    mRecyclerView.setAdapter(adapter);

    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only a downward scroll (dy > 0) can request more.
        if (dy > 0) {
          visibleItemCount = layoutManager.getChildCount();
          totalItemCount = layoutManager.getItemCount();
          firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

          // The end is reached when first visible + visible count >= total; with 45 + 5 and 50
          // loaded, it loads offset 50, count 50.
          if (canLoadMore && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
            // Cleared before the request because onScrolled fires repeatedly, and without this one
            // scroll would send many duplicate requests.
            canLoadMore = false;
            loadMoments(totalItemCount, 50);
          }
        }
      }
    });

    // Separate listener that hides the bottom menu on downward scroll and shows it on upward
    // scroll.
    mRecyclerView.addOnScrollListener(new EndlessScrollListener() {
      @Override
      public void onScrollDown() {
        activity.hideBottomMenu();
      }

      @Override
      public void onScrollUp() {
        activity.showBottomMenu();
      }
    });

    ArrayAdapter<String> spinnerAdapter;

    // Spinner positions are the values the handlers store, so the order of each string array sets
    // the filter values.
    spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, getResources().getStringArray(R.array.moment_category_spinner));
    spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
    mCategory.setAdapter(spinnerAdapter);

    spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, getResources().getStringArray(R.array.moment_area_spinner));
    spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
    mArea.setAdapter(spinnerAdapter);

    spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, getResources().getStringArray(R.array.moment_friend_spinner));
    spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
    mFriend.setAdapter(spinnerAdapter);
  }

  @OnItemSelected(R.id.sp_category)
  void onCategory(Spinner spinner, int position) {
    // Selections within 1000 ms of view creation are ignored. This stops the events that spinners
    // report while first being set up from starting loads on top of the one in onCreateView.
    if (System.currentTimeMillis() > createdTime + 1000) {
      categoryIndex = position;
      areaIndex = 0;
      friendIndex = 0;
      loadMoments(0, 50);
    }
  }

  @OnItemSelected(R.id.sp_area)
  void onArea(Spinner spinner, int position) {
    if (System.currentTimeMillis() > createdTime + 1000) {
      categoryIndex = -1;
      // For example, area position 2 gives areaIndex 3.
      areaIndex = position + 1;
      friendIndex = 0;
      loadMoments(0, 50);
    }
  }

  @OnItemSelected(R.id.sp_friend)
  void onFriend(Spinner spinner, int position) {
    if (System.currentTimeMillis() > createdTime + 1000) {
      categoryIndex = -1;
      areaIndex = 0;
      friendIndex = position + 1;
      // Joins the friend ids with commas: [3, 7] gives "3,7" and an empty list leaves "".
      ArrayList<Integer> ids = app.sessionManager.getMomentFriendIds();
      friendIds = "";
      for (Integer i : ids) {
        if (friendIds.isEmpty()) friendIds = String.valueOf(i); else friendIds += "," + i;
      }
      loadMoments(0, 50);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_moment, container, false);
    ButterKnife.bind(this, view);

    app = (MyApplication) getContext().getApplicationContext();
    activity = (MainActivity) getActivity();

    // Set before setupViews attaches the spinner adapters, so events from that setup fall inside
    // the one-second guard.
    createdTime = System.currentTimeMillis();

    Toolbar toolbar = view.findViewById(R.id.toolbar);
    activity.setupActionBar(toolbar, false);

    setupViews(view);

    // The first load uses the default filters: all indices 0 and an empty friendIds.
    loadMoments(0, 50);

    // Init button to upload moments.
    FloatingActionButton fab = view.findViewById(R.id.fab);
    // Opens CreateMomentActivity without "moment_info", unlike onMomentEdit, which passes the
    // moment to edit.
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getContext(), CreateMomentActivity.class);
        startActivity(intent);
      }
    });

    return view;
  }


}
