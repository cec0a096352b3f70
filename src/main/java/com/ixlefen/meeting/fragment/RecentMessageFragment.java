/*
 * Shows recent messages in a RecyclerView, filled in pages of 50 from the application's session
 * manager. onCreateView takes the MyApplication, and initViews builds the list, the adapter and a
 * scroll listener over the shared messages list. The first page is then loaded at offset 0.
 * Scrolling down to the last item loads the next page at the current item count while hasMore
 * allows it. The note and video-call item callbacks open dialogs for the message's sender.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.adapter.RecentMessageAdapter;
import com.ixlefen.meeting.data.RecentMessageInfo;
import com.ixlefen.meeting.dialog.NoteDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.v02.R;

import java.util.ArrayList;

public class RecentMessageFragment extends Fragment {
	MyApplication app;
	RecentMessageAdapter adapter;

	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	int firstVisiblePosition;
	int totalItemCount;
	/**
	 * These three fields are written only by the scroll listener on each downward scroll.
	 */
	int visibleCount;

	public static RecentMessageFragment newInstance() {
		RecentMessageFragment fragment = new RecentMessageFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private ProgressBar progressBar;
	/**
	 * Nothing in this class changes spanCount, so initViews picks a LinearLayoutManager.
	 */
	private int spanCount = 1;

	private boolean hasMore = true;
	/**
	 * The adapter holds this same list, so loadMessages changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	ArrayList<RecentMessageInfo> messages = new ArrayList<>();

	/**
	 * An offset of 0 replaces the list, and any other offset appends. The list is filled
	 * synchronously from the session manager and then redrawn; paging stops at a page that adds
	 * nothing.
	 */
	private void loadMessages(int offset, int limit) {
		if (offset == 0)
			messages.clear();

		// addAll returns false only when the page is empty, so one empty query turns paging off.
		hasMore = messages.addAll(app.sessionManager.queryRecentMessages(offset, limit));
		adapter.notifyDataSetChanged();
	}

	private void initViews(View view) {
		Context context = view.getContext();
		progressBar = view.findViewById(R.id.pbLoading);
		progressBar.setVisibility(View.GONE);

		recyclerView = view.findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);
		if (spanCount <= 1) {
			layoutManager = new LinearLayoutManager(context);
			recyclerView.setLayoutManager(layoutManager);
		} else {
			layoutManager = new GridLayoutManager(context, spanCount);
			recyclerView.setLayoutManager(layoutManager);
		}

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Only downward scrolls are checked. With first visible 40, 10 visible and 50
				// total, 40 + 10 >= 50 loads offset 50.
				if (dy > 0) {
					visibleCount = layoutManager.getChildCount();
					totalItemCount = layoutManager.getItemCount();
					firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
					if (hasMore && (firstVisiblePosition + visibleCount >= totalItemCount)) {
						// Cleared before loading so further scroll events don't queue the same
						// page again. loadMessages sets it again from the page result.
						hasMore = false;
						loadMessages(totalItemCount, 50);
					}
				}
			}
		});

		// The adapter must exist before loadMessages runs, because loadMessages notifies it.
		// onCreateView keeps that order.
		adapter = new RecentMessageAdapter(messages, listener);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * onItemClick does nothing. The other two callbacks act on the message's sender.
	 */
	private RecentMessageAdapter.RecentMessageListener listener = new RecentMessageAdapter.RecentMessageListener() {
		@Override
		public void onItemClick(RecentMessageInfo recentMessageInfo) {

		}

		@Override
		public void onNoteClick(RecentMessageInfo recentMessageInfo) {
			new NoteDialog(getContext(), recentMessageInfo.message.sender).show();
		}

		@Override
		public void onVideoCallClick(RecentMessageInfo recentMessageInfo) {
			UserProfileDialog.newInstance(getActivity(), recentMessageInfo.message.sender).show(getChildFragmentManager(), null);
		}
	};

	public RecentMessageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bookmark_friend, container, false);

		// app must be set before loadMessages, which queries app.sessionManager.
		app = ((MyApplication) getActivity().getApplicationContext());

		initViews(view);

		loadMessages(0, 50);
		return view;
	}
}
