/*
 * Lists talks for one sort order, fetched in pages of 50 through app.net.getTalkList. newInstance
 * stores the column count and sort in the arguments, onCreate reads them back, and onCreateView
 * builds the views and loads the first page. Pull-to-refresh reloads from offset 0. Scrolling down
 * to the end loads the next page at the current item count while canLoadMore allows it. A second
 * scroll listener hides or shows the activity's bottom menu, and item callbacks open images or
 * profiles on MainActivity or delete a talk after confirmation.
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
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.IxleFenAdapter;
import com.ixlefen.meeting.data.TalkInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.listener.EndlessScrollListener;
import com.ixlefen.meeting.listener.TalkUserListener;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.v02.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TalkListFragment extends Fragment {
	private MainActivity activity;
	MyApplication app;
	IxleFenAdapter adapter;

	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	int firstVisiblePosition;
	int totalItemCount;
	int visibleCount;
	SwipeRefreshLayout refreshLayout;

	public static TalkListFragment newInstance(int columnCount, int sort) {
		TalkListFragment fragment = new TalkListFragment();
		Bundle args = new Bundle();
		args.putInt("column-count", columnCount);
		args.putInt("sort", sort);
		fragment.setArguments(args);
		return fragment;
	}

	private ProgressBar progressBar;
	/**
	 * These defaults apply only when there are no arguments. With arguments, a missing key reads
	 * as 0, and a column count of 0 gives a linear list.
	 */
	private int columnCount = 4;
	private int sort = 0;

	private boolean canLoadMore = true;
	ArrayList<TalkInfo> talks = new ArrayList<>();

	private void initViews(View view) {
		Context context = view.getContext();
		progressBar = view.findViewById(R.id.pbLoading);

		refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.Blue, R.color.Purple, R.color.Green, R.color.Orange);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadTalks(0, 50);
			}
		});

		recyclerView = view.findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);
		// A count of 1 or less uses a linear list. IxleFenFragment passes 1.
		if (columnCount <= 1) {
			layoutManager = new LinearLayoutManager(context);
			recyclerView.setLayoutManager(layoutManager);
		} else {
			layoutManager = new GridLayoutManager(context, columnCount);
			recyclerView.setLayoutManager(layoutManager);
		}

		adapter = new IxleFenAdapter(talks, talkListener);
		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (dy > 0) {
					visibleCount = layoutManager.getChildCount();
					totalItemCount = layoutManager.getItemCount();
					firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
					// Triggers when the last item is visible. With first visible 45, 5 visible and
					// 50 total, the next request is offset 50, limit 50.
					if (canLoadMore && (firstVisiblePosition + visibleCount >= totalItemCount)) {
						// Cleared while the request is in flight so repeated scroll events don't
						// fetch the same page. Both callbacks set it again.
						canLoadMore = false;
						loadTalks(totalItemCount, 50);
					}
				}
			}
		});

		recyclerView.addOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onScrollDown() {
				activity.hideBottomMenu();
			}

			@Override
			public void onScrollUp() {
				activity.showBottomMenu();
			}
		});
	}

	private TalkUserListener talkListener = new TalkUserListener() {
		@Override
		public void onTalkOpened(TalkInfo talk) {
			// Opens the viewer at the first image, with a new list built from the talk's image
			// URLs.
			activity.showImageViewer(new ArrayList<String>(Arrays.asList(talk.imageUrls)), 0);
		}

		@Override
		public void onUserNote(UserInfo userInfo) {
			activity.showUserProfile(userInfo);
		}

		@Override
		public void onTalkDelete(final TalkInfo talk) {
			MessageDialog.show(getActivity(), R.string.talk_01, R.string.talk_02, R.string.common_confirm_yes, R.string.common_confirm_no, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					app.net.deleteTalk(getActivity(), app.myInfo.userId, talk.talkId, new Net.NetCallback() {
						@Override
						public void onError(int code, String message) {
							// getContext is null once the fragment is detached, so the toast is
							// skipped then.
							if (getContext() != null)
								Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(Net.NetResponse response) {
							// Removes this TalkInfo from the shared list and redraws. The list is
							// not reloaded.
							talks.remove(talk);
							adapter.notifyDataSetChanged();
						}
					});

				}
			});
		}

		@Override
		public void onUserVideoCall(UserInfo userInfo) {
			activity.showUserProfile(userInfo);
		}
	};

	private void loadTalks(final int offset, final int limit) {
		// Shown for every load, including refresh and paging. Both callbacks hide it unless the
		// fragment is detached.
		progressBar.setVisibility(View.VISIBLE);

		app.net.getTalkList(getContext(), app.myInfo.userId, sort, offset, limit, new Net.NetCallback() {
			@Override
			public void onError(int code, String message) {
				// Returns early without touching any views when the fragment is no longer
				// attached.
				if (getContext() == null)
					return;

				Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				canLoadMore = true;
			}

			@Override
			public void onSuccess(Net.NetResponse response) {
				Net.TalkListResponse talkListResponse = (Net.TalkListResponse) response;
				// The list is cleared only on success, so a failed refresh keeps the old items.
				if (offset == 0)
					talks.clear();
				talks.addAll(talkListResponse.talks);
				adapter.notifyDataSetChanged();

				// A full page means more may exist. 50 of 50 keeps paging on, while 37 of 50 turns
				// it off.
				if (talkListResponse.talks.size() >= limit)
					canLoadMore = true;
				else
					canLoadMore = false;

				progressBar.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
			}
		});
	}

	public TalkListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			columnCount = getArguments().getInt("column-count");
			sort = getArguments().getInt("sort");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_talk_content, container, false);

		app = ((MyApplication) getActivity().getApplicationContext());
		// app and activity must be set before initViews, because its listeners use them. loadTalks
		// must follow initViews, because it uses progressBar, refreshLayout and adapter.
		activity = (MainActivity) getActivity();

		initViews(view);

		loadTalks(0, 50);
		return view;
	}
}
