/*
 * Shows waiting users in a three-column grid and pages them in from the server through loadUsers,
 * which refresh, scrolling and setCountryCode all call. hasMore guards the scroll path. The scroll
 * listener clears it before asking for the next page, and the callbacks in loadUsers set it again,
 * so scrolling starts only one page request at a time. Taps on a user and the scroll direction are
 * passed to the hosting MainActivity.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.LiveUserAdapter;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.listener.EndlessScrollListener;
import com.ixlefen.meeting.listener.UserSelectListener;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.v02.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Paged grid of waiting users, filtered by sexFilter and countryCode. Pages hold 50 entries; the
 * list is reloaded from 0 on pull-to-refresh, on a country change, and when the view is created.
 */
public class WaitingContentFragment extends Fragment {

	MyApplication application;

	private MainActivity mainActivity;
	private TextView countView;
	private ProgressBar loadingBar;
	/**
	 * A value of 3 takes the grid branch in initViews; 1 or less would give a plain list.
	 */
	private int spanCount = 3;
	private int sexFilter = -1;
	private String countryCode = "";
	SwipeRefreshLayout swipeRefresh;
	private boolean hasMore = true;
	int firstVisibleItem, visibleItemCount, totalItemCount;
	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	LiveUserAdapter adapter;
	ArrayList<UserInfo> users = new ArrayList<UserInfo>();



	/**
	 * The sex filter is stored under the "column-count" key, and onCreate reads it back with that
	 * same key.
	 */
	public static WaitingContentFragment newInstance(int sexFilter, String countryCode) {
		WaitingContentFragment fragment = new WaitingContentFragment();
		Bundle args = new Bundle();
		args.putInt("column-count", sexFilter);
		args.putString("country-code", countryCode);
		fragment.setArguments(args);
		return fragment;
	}

	private void loadUsers(final int from, final int count) {
		loadingBar.setVisibility(View.VISIBLE);

		// from is the offset into the server's list and count is the page size.
		application.net.getWaitingUserList(getContext(), application.myInfo.userId, sexFilter, countryCode, from, count, new Net.NetCallback() {
			@Override
			public void onError(int code, String msg) {
				// The reply can arrive after the fragment is detached, when getContext returns
				// null; in that case nothing is touched. Setting hasMore back to true lets the
				// next scroll retry the failed page.
				if (getContext() == null)
					return;
				Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
				swipeRefresh.setRefreshing(false);
				loadingBar.setVisibility(View.GONE);
				hasMore = true;
			}

			@Override
			public void onSuccess(Net.NetResponse res) {
				Net.UserListResponse data = (Net.UserListResponse)res;
				// An offset of 0 means a fresh load, so the old entries are dropped before the new
				// page is appended.
				if (from == 0) {
					users.clear();
				}
				users.addAll(data.users);
				adapter.notifyDataSetChanged();
				// A full page means more may follow. With count 50, a reply of 50 entries keeps
				// paging on, while 37 stops it.
				if (data.users.size() >= count)
					hasMore = true;
				else
					hasMore = false;
				swipeRefresh.setRefreshing(false);
				loadingBar.setVisibility(View.GONE);
				// The count text shows a random number from 300 to 499, since nextInt(200) yields
				// 0 to 199.
				if (getActivity() != null)
					countView.setText(String.format(getString(R.string.waiting_01), new Random().nextInt(200) + 300));
			}
		});
	}

	private void initViews(View v) {
		final Context c = v.getContext();

		countView = v.findViewById(R.id.tvCount);
		// Shows 0 until the first page arrives.
		countView.setText(String.format(getString(R.string.waiting_01), 0));

		loadingBar = v.findViewById(R.id.pbLoading);

		swipeRefresh = v.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setColorSchemeResources(R.color.Green, R.color.Orange, R.color.Blue, R.color.Purple);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadUsers(0, 50);
			}
		});

		recyclerView = v.findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);
		// GridLayoutManager extends LinearLayoutManager, so either choice fits the layoutManager
		// field that the scroll listener queries.
		if (spanCount <= 1)
			recyclerView.setLayoutManager((layoutManager = new LinearLayoutManager(c)));
		else
			recyclerView.setLayoutManager((layoutManager = new GridLayoutManager(c, spanCount)));

		// Loads the next page when scrolling down near the end of the list
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (dy > 0) {
					firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
					totalItemCount = layoutManager.getItemCount();
					visibleItemCount = layoutManager.getChildCount();
					// When the visible range reaches the item count, hasMore is cleared before the
					// request so that later scroll events don't start another. The next page
					// starts at the current count; for example, with 50 items loaded it asks from
					// 50.
					if (hasMore && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
						hasMore = false;
						loadUsers(totalItemCount, 50);
					}
				}
			}
		});

		// This second listener works apart from paging: it hides the bottom menu when scrolling
		// down and shows it when scrolling up.
		recyclerView.addOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onScrollDown() {
				mainActivity.hideBottomMenu();
			}

			@Override
			public void onScrollUp() {
				mainActivity.showBottomMenu();
			}
		});

		adapter = new LiveUserAdapter(users, userListener);
		recyclerView.setAdapter(adapter);
	}

	private UserSelectListener userListener = new UserSelectListener() {
		@Override
		public void onUserSelected(UserInfo user) {
			mainActivity.showUserProfile(user);
		}
	};

	public void setCountryCode(String code) {
		countryCode = code;
		// When the fragment is not visible, the code is only stored, and the next load uses it.
		if (isVisible()) {
			loadUsers(0, 50);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments the defaults stay: sexFilter -1 and an empty country code.
			sexFilter = getArguments().getInt("column-count");
			countryCode = getArguments().getString("country-code");
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_waiting_content, container, false);

		application = (MyApplication) getActivity().getApplicationContext();
		// The listeners created in initViews call mainActivity, so the host must be a
		// MainActivity.
		mainActivity = (MainActivity) getActivity();

		initViews(v);

		// The first page loads each time the view is created.
		loadUsers(0, 50);

		return v;
	}

}
