/*
 * Shows the recent-conversation list on the main screen and keeps it current. reloadMessages
 * rebuilds the list from app.sessionManager, and fetchUserStatus then asks the server for each
 * sender's online, busy and verified flags and matches them back by user id. A reload is triggered
 * by onResume, by incoming XMPP text, image, emoticon or delete events, by an EventBus
 * MessageEvent and by any activity result. The XMPP and EventBus registrations made in
 * onCreateView are removed in onDestroyView, and the host must be a MainActivity.
 */
package com.ixlefen.meeting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.MessageItemActivity;
import com.ixlefen.meeting.adapter.RecentMessageAdapter2;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.data.RecentMessageInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.view.ListDividerDecoration;
import com.ixlefen.meeting.xmpp.ChatListener;
import com.ixlefen.meeting.xmpp.ControlListener;
import com.ixlefen.v02.R;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageListFragment extends Fragment implements ControlListener, ChatListener {
    private MyApplication app;
    private MainActivity activity;

    private RecyclerView recyclerView;
	private RecentMessageAdapter2 adapter;
    /**
     * The adapter holds this same list, so it is changed in place with clear and addAll and never
     * replaced.
     */
    private ArrayList<RecentMessageInfo> messages = new ArrayList<>();

    /**
     * Maps a sender's userId to that sender's position in messages as of the last fetchUserStatus
     * call. It is rebuilt on every call, and a repeated userId keeps the last position.
     */
    private HashMap<Integer, Integer> indexById;
    /**
     * Handle of the newest status request, used both to cancel the previous request and to ignore
     * late responses.
     */
    private AsyncHttpClient statusRequest;

    private RecentMessageAdapter2.OnRecentClickListener itemClickListener = new RecentMessageAdapter2.OnRecentClickListener() {
        @Override
        public void onItemClick(RecentMessageInfo recentMessage) {
            // clear unread count
            app.sessionManager.markMessagesRead(recentMessage.message.sender);
            recentMessage.unreadCount = 0;
            adapter.notifyDataSetChanged();

            Intent intent = new Intent(activity, MessageItemActivity.class);
            intent.putExtra("user_info", recentMessage.message.sender);
            startActivity(intent);
        }

    };

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
        adapter = new RecentMessageAdapter2(messages, itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void reloadMessages() {
        messages.clear();
        // The adapter is notified before the status request, so the list shows at once and the
        // status flags follow later.
        messages.addAll(app.sessionManager.listRecentMessages(true));
        adapter.notifyDataSetChanged();
        fetchUserStatus();
    }

    private void fetchUserStatus() {
        indexById = new HashMap<>();
        // The id list always starts with "0", so senders 5 and 9 give "0,5,9" and the list is
        // never empty.
        String uids = "0";
        for (int i = 0; i < messages.size(); i++) {
            uids += "," + messages.get(i).message.sender.userId;
            indexById.put(messages.get(i).message.sender.userId, i);
        }

        // Cancels the earlier request so that only one status request is outstanding.
        if (statusRequest != null) statusRequest.cancelAllRequests(true);

        statusRequest = app.net.getUserStatusList(getContext(), app.myInfo.userId, uids, new Net.NetCallback() {
            @Override
            public void onError(int code, String reason) {

            }

            @Override
            public void onSuccess(Net.NetResponse response) {
                // A response from a superseded request is dropped because its indices may not
                // match the current list.
                if (response.request != statusRequest) return;
                Net.ReadStatusResponse status = (Net.ReadStatusResponse) response;
                for (int i = 0; i < status.statuses.size(); i++) {
                    RecentMessageInfo info = messages.get(indexById.get(status.statuses.get(i).id));
                    if (info != null) {
                        // Each flag is true only for the exact string "Y"; any other value gives
                        // false.
                        info.message.sender.online = status.statuses.get(i).online.equals("Y");
                        info.message.sender.busy = status.statuses.get(i).busy;
                        info.message.sender.verified = status.statuses.get(i).alarmVideo.equals("Y");
                    }
                }
                // After the fragment is detached getActivity returns null, and the adapter is not
                // notified.
                if (getActivity() != null) adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called from onCreateView and paired with unregisterXmppListeners in onDestroyView, so each
     * callback is registered once per view.
     */
    public void registerXmppListeners() {
        app.xmppConnection.addChatListener(this);
        app.xmppConnection.addControlListener(this);
    }

    @Override
    public void onTextMessage(UserInfo userInfo, String message) {
        reloadMessages();
    }

    public void unregisterXmppListeners() {
        app.xmppConnection.removeChatListener(this);
        app.xmppConnection.removeControlListener(this);
    }

    @Override
    public void onImageMessage(UserInfo userInfo, String imgMessage) {
        reloadMessages();
    }

    @Override
    public void onEmoticonMessage(UserInfo userInfo, String emoticonMessage) {
        reloadMessages();
    }

    @Override
    public void onDeleteMessage(UserInfo senderInfo, String messageId) {
        reloadMessages();
    }


    /**
     * Reloads for every request and result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reloadMessages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        activity = (MainActivity) getActivity();
        activity.setupActionBar(toolbar, false);

        app = (MyApplication) activity.getApplicationContext();

        // Registered here and unregistered in onDestroyView, so both XMPP and EventBus callbacks
        // arrive while the view exists, once each.
        EventBus.getDefault().register(this);

        ButterKnife.bind(this, view);

        // Init message list area
        setupRecyclerView(view);
        // Paired with unregisterXmppListeners in onDestroyView.
        registerXmppListeners();

        return view;
    }

    /**
     * After confirmation it deletes every message and posts a MessageEvent. This fragment receives
     * that event in onMsgBoxUpdated and reloads the list.
     */
    @OnClick
    void onDeleteAll() {
        MessageDialog.show(getContext(),
                R.string.message_list_delete_all_title,
                R.string.message_list_delete_all_desc,
                R.string.common_confirm_yes,
                R.string.common_confirm_no,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        app.sessionManager.deleteAllMessages();
                        EventBus.getDefault().post(new Events.MessageEvent());
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Both registrations are removed before super.onDestroyView, so no callback reaches a
        // fragment whose view is gone.
        EventBus.getDefault().unregister(this);
        unregisterXmppListeners();
        super.onDestroyView();
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the adapter is updated on that
     * thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBoxUpdated(Events.MessageEvent event) {
        reloadMessages();
    }

    /**
     * Same flow as onDeleteAll, but it marks every message read instead of deleting.
     */
    @OnClick
    void onReadAll() {
        MessageDialog.show(getContext(),
                R.string.message_list_read_all_title,
                R.string.message_list_read_all_desc,
                R.string.common_confirm_yes,
                R.string.common_confirm_no,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        app.sessionManager.markAllMessagesRead();
                        EventBus.getDefault().post(new Events.MessageEvent());
                    }
                });
    }

    /**
     * Reloads every time the fragment becomes visible again, which picks up changes made while
     * another screen was on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadMessages();
    }
}
