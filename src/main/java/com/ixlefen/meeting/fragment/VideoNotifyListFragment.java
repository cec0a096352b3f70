/*
 * Lists recent video calls from the session store, updated with each caller's online and busy
 * status from the server. onCreateView binds the views, initState sets the shared app, activity
 * and list, and setupList builds the adapter over recentCalls and triggers the first
 * fetchUserStatus. fetchUserStatus reads the calls from sessionManager, asks the server for their
 * status and swaps the result into recentCalls; pull-to-refresh empties the list and repeats this.
 * Clicking a row marks it read and opens the caller's profile. Read-all and delete-all each update
 * both the store and the shown list after a confirmation and post a FlagEvent.
 */
package com.ixlefen.meeting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.VideoNotifyListAdapter;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.data.RecentVCallInfo;
import com.ixlefen.meeting.data.VCallInfo;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.view.ListDividerDecoration;
import com.ixlefen.v02.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoNotifyListFragment extends Fragment {
	@BindView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout m_srLayout;
	@BindView(R.id.rvVideoNotify)
	RecyclerView m_rvVideoNotify;
	MyApplication app;
	MainActivity activity;
	VideoNotifyListAdapter adapter;
	ArrayList<RecentVCallInfo> recentCalls;
	/**
	 * Maps a user id to that user's index in the calls list of the latest fetch; replaced on each
	 * fetch.
	 */
	HashMap<Integer, Integer> positionById;

	/**
	 * Must run before setupList, which uses app and recentCalls.
	 */
	private void initState() {
		app = (MyApplication)getActivity().getApplicationContext();
		activity = (MainActivity)getActivity();
		recentCalls = new ArrayList<>();
	}

	/**
	 * position comes from getChildAdapterPosition of the clicked row.
	 */
	private void markItemRead(int position) {
		// The store is updated per user, and the row's status is also set to read in memory so the
		// list redraws without a refetch.
		app.sessionManager.markVCallsRead(recentCalls.get(position).call.user);
		recentCalls.get(position).call.status = VCallInfo.VCallStatus.VCallStatus_Read;
		adapter.notifyDataSetChanged();
		UserProfileDialog.newInstance(getActivity(), recentCalls.get(position).call.user)
				.show(getChildFragmentManager(), null);
		// A single read posts FlagEvent(false); the bulk actions below post FlagEvent(true).
		EventBus.getDefault().post(new Events.FlagEvent(false));
	}

	private void setupList() {
		adapter = new VideoNotifyListAdapter(getActivity(),
				recentCalls, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = m_rvVideoNotify.getChildAdapterPosition(v);
				markItemRead(position);
			}
		});
		m_rvVideoNotify.setAdapter(adapter);
		m_rvVideoNotify.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
		m_rvVideoNotify.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

		m_srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The list is emptied first so the refetch in fetchUserStatus does not duplicate
				// rows.
				if (recentCalls != null) {
					recentCalls.clear();
					adapter.notifyDataSetChanged();
				}
				fetchUserStatus();
			}
		});

		// First load, run once the list is set up.
		fetchUserStatus();
	}

	private void fetchUserStatus() {
		final ArrayList<RecentVCallInfo> calls = app.sessionManager.queryRecentVCalls();
		positionById = new HashMap<>();
		// Starts with "0" so the id list is never empty; for example users 5 and 8 give "0,5,8".
		String ids = "0";
		for(int i = 0; i < calls.size(); i++) {
			ids += "," + calls.get(i).call.user.userId;
			// If a user appears in several calls, the later index overwrites the earlier one, so
			// status updates reach only that later entry.
			positionById.put(calls.get(i).call.user.userId, i);
		}

		app.net.getUserStatusList(getContext(), app.myInfo.userId, ids,
				new Net.NetCallback() {
					@Override
					public void onSuccess(Net.NetResponse netResponse) {
						Net.ReadStatusResponse res = (Net.ReadStatusResponse)netResponse;
						for(int i = 0; i < res.statuses.size(); i++) {
							// Each returned status is matched back to its call through
							// positionById.
							RecentVCallInfo recentCall = calls.get(positionById.get(res.statuses.get(i).id));
							// online is true only for the exact string "Y".
							recentCall.call.user.online = res.statuses.get(i).online.equals("Y");
							recentCall.call.user.busy = res.statuses.get(i).busy;
						}
						// Rows replace the list only while attached, so a reply that follows another
						// does not duplicate them; on error nothing is added.
						if (getActivity() != null) {
							recentCalls.clear();
							recentCalls.addAll(calls);
							adapter.notifyDataSetChanged();
							m_srLayout.setRefreshing(false);
						}
					}
					@Override
					public void onError(int errorCode, String errStr) {
						if (getActivity() != null) {
							m_srLayout.setRefreshing(false);
							Toast.makeText(getContext(), errStr, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_video_notify_list, container, false);
		ButterKnife.bind(this, v);

		initState();
		setupList();

		return v;
	}

	/**
	 * onClose and onViewClick both pop the back stack; the views they answer to are set up in the
	 * binding.
	 */
	@OnClick
	public void onClose() {
		activity.popBackStack();
	}
	@OnClick
	void onViewClick() {
		activity.popBackStack();
	}

	@OnClick
	void onReadAll() {
		MessageDialog.show(getContext(), R.string.video_notify_read_all_title,
				R.string.video_notify_read_all_desc, R.string.common_confirm_yes,
				R.string.common_confirm_no, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						app.sessionManager.markAllVCallsRead();
						// In-memory rows are updated to match the store so the adapter redraws
						// without refetching; unreadCount is zeroed as well.
						for(RecentVCallInfo item : recentCalls) {
							item.call.status = VCallInfo.VCallStatus.VCallStatus_Read;
							item.unreadCount = 0;
						}
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(new Events.FlagEvent(true));
					}
        });
	}

	@OnClick
	void onDeleteAll() {
		MessageDialog.show(getContext(), R.string.video_notify_delete_all_title,
				R.string.video_notify_delete_all_desc, R.string.common_confirm_yes,
				R.string.common_confirm_no, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the store first, then the shown list.
						app.sessionManager.clearVCalls();
						recentCalls.clear();
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(new Events.FlagEvent(true));
					}
        });
	}
}
