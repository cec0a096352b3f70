/*
 * Shows a paged list of moments posted by the user's moment friends. onCreateView binds the views,
 * then setupViews attaches the adapter over the shared moments list along with pull-to-refresh and
 * scroll listeners. loadMoments fetches pages of 50 through app.net. The hasMore flag gates scroll
 * paging: a scroll-triggered load clears it, so further scrolling waits for a reply to set it
 * again. momentListener handles row actions: opening a moment fetches its full detail before
 * starting the viewer, and deleting asks for confirmation and removes the row only after the
 * server succeeds.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.CreateMomentActivity;
import com.ixlefen.meeting.activity.MomentViewActivity;
import com.ixlefen.meeting.adapter.MomentRecyclerViewAdapter;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.NoteDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.listener.MomentUserListener;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.v02.R;

import java.util.ArrayList;

public class MomentFriendsFragment extends Fragment {
  @BindView(R.id.pbLoading)
	ProgressBar pbLoading;
  @BindView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout mSwipeRefreshLayout;
  @BindView(R.id.list)
	RecyclerView mRecyclerView;
  MyApplication app;
	/**
	 * Shared with momentAdapter, which is built over this list; every change here is followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<MomentInfo> moments = new ArrayList<>();
  MomentRecyclerViewAdapter momentAdapter;
  LinearLayoutManager layoutManager;
  /**
   * Written by the scroll listener on each downward scroll and read only there.
   */
  int visibleItemCount, totalItemCount, firstVisibleItem;
	/**
	 * True while another page may exist; loadMoments and the scroll listener decide when it flips.
	 */
	private boolean hasMore = true;

  private MomentUserListener momentListener = new MomentUserListener() {
    @Override
    public void onMomentOpened(MomentInfo moment) {
      // The row's moment is not shown directly; its id is used to fetch full detail, and the
      // viewer receives the fetched moment under "moment_info".
      app.net.getMoment(getActivity(), app.myInfo.userId,
          moment.id, new Net.NetCallback() {
		  @Override
        public void onSuccess(Net.NetResponse netResponse) {
          Net.MomentDetailResponse res = (Net.MomentDetailResponse) netResponse;
          Intent intent = new Intent(getActivity(), MomentViewActivity.class);
          intent.putExtra("moment_info", res.moment);
          startActivity(intent);
        }
        @Override
        public void onError(int errorCode, String errStr) {
          Toast.makeText(getActivity(), errStr, Toast.LENGTH_LONG).show();
        }
      });
    }
    @Override
    public void onMomentEdit(MomentInfo moment) {
      // Edit opens the create screen with the moment passed in under "moment_info".
      Intent intent = new Intent(getActivity(), CreateMomentActivity.class);
      intent.putExtra("moment_info", moment);
      startActivity(intent);
    }
    @Override
    public void onMomentDelete(final MomentInfo moment) {
      // The deletion runs only from the dialog's click listener, that is, after confirmation.
      MessageDialog.show(getActivity(),
      R.string.moment_03, R.string.moment_04,
      R.string.moment_05, R.string.moment_06, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          app.net.deleteMoment(getActivity(),
              app.myInfo.userId, moment.id, new Net.NetCallback() {
			  @Override
            public void onSuccess(Net.NetResponse netResponse) {
              Toast.makeText(getActivity(), R.string.moment_07, Toast.LENGTH_SHORT).show();
              // Removed locally only after the server reports success; on error the list is left
              // unchanged.
              moments.remove(moment);
              momentAdapter.notifyDataSetChanged();
            }
            @Override
            public void onError(int errorCode, final String errStr) {
              Toast.makeText(getActivity(), errStr, Toast.LENGTH_SHORT).show();
            }
          });
        }
      });
    }
    // Opening a user and reporting a user do nothing from this list.
    @Override
    public void onUserOpened(UserInfo user) {
    }
    @Override
    public void onUserVideoCall(UserInfo user) {
      // A video-call request opens the user's profile dialog through the child fragment manager.
      UserProfileDialog.newInstance(getActivity(), user)
          .show(getChildFragmentManager(), null);
    }
    @Override
    public void onUserNote(UserInfo user) {
      new NoteDialog(getContext(), user).show();
    }
    @Override
    public void onUserReport(UserInfo user) {
    }
  };
	
	@Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_moment_friends, container, false);

    ButterKnife.bind(this, v);
    // app must be set before setupViews and loadMoments, which both use it.
    app = (MyApplication)getContext().getApplicationContext();

    setupViews(v);
    // The first page: offset 0, up to 50 moments.
    loadMoments(0, 50);

    return v;
  }

  private void setupViews(View v) {
    Context context = v.getContext();

    mSwipeRefreshLayout.setColorSchemeResources(R.color.Green, R.color.Orange, R.color.Blue, R.color.Purple);
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
      public void onRefresh() {
        // A refresh reloads from offset 0, which replaces the list in the success callback.
        loadMoments(0, 50);
      }
    });

    layoutManager = new LinearLayoutManager(context);
    mRecyclerView.setLayoutManager(layoutManager);
    momentAdapter = new MomentRecyclerViewAdapter(moments, momentListener);
    mRecyclerView.setAdapter(momentAdapter);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolls (dy > 0) check whether the end of the list was reached.
        if (dy > 0) {
          visibleItemCount = layoutManager.getChildCount();
          totalItemCount = layoutManager.getItemCount();
          firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

          if (hasMore) {
            // Example: 10 rows visible starting at item 40 of 50 gives 40 + 10 >= 50, so the next
            // page is requested at offset 50.
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
              // Cleared before the request so further scroll events do not request the same page
              // again.
              hasMore = false;
              loadMoments(totalItemCount, 50);
            }
          }
        }
      }
    });
  }

  private void loadMoments(final int offset, final int limit) {
    pbLoading.setVisibility(View.VISIBLE);

    ArrayList<Integer> friends = app.sessionManager.getMomentFriendIds();
    // Builds a comma list, for example ids 3, 7 and 9 become "3,7,9"; with no friends the string
    // stays empty.
    String strFriends = "";
    for (Integer item : friends) {
      strFriends = strFriends.isEmpty() ? String.valueOf(item) : strFriends + "," + item;
    }

    app.net.getMomentList(getContext(), app.myInfo.userId,
        -1, 0, 2, strFriends,
        offset, limit, new Net.NetCallback() {
      @Override
      public void onSuccess(Net.NetResponse netResponse) {
        Net.MomentListResponse res = (Net.MomentListResponse)netResponse;

        // Offset 0 means a fresh load, so existing rows are replaced instead of appended.
        if (offset == 0)
          moments.clear();
        moments.addAll(res.moments);
        momentAdapter.notifyDataSetChanged();

        // A full page (50 of 50) leaves paging on; a shorter page, including an empty one, stops
        // scroll paging until a later load sets the flag again.
        if (res.moments.size() >= limit) {
          hasMore = true;
        } else {
          hasMore = false;
        }
        pbLoading.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
      }
      @Override
      public void onError(int errorCode, String errStr) {
		// Skips the UI work once the fragment has no context, since the toast needs one.
		if (getContext() == null)
			return;

		Toast.makeText(getContext(), errStr, Toast.LENGTH_LONG).show();
        pbLoading.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        // Set back to true so the user can retry by scrolling after a failure.
        hasMore = true;
      }
    });
  }
}
