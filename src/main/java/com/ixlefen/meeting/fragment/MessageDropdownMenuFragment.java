/*
 * Shows a dropdown of message actions for the user passed to newInstance, hosted by
 * MessageItemActivity. refreshMenuLabels sets the friend and block labels from app.sessionManager
 * and hides the report row. Each action handler hands its button id to the activity's
 * onActionClick, and a tap on the vwFragment area pops the fragment. The fragment must be created
 * through newInstance, and its host must be a MessageItemActivity, because onCreateView reads the
 * "user_info" argument and casts the activity.
 */
package com.ixlefen.meeting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.MessageItemActivity;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.v02.R;

public class MessageDropdownMenuFragment extends Fragment {
    /**
     * Passes userInfo in the arguments, so a fragment recreated by the system keeps it.
     */
    public static MessageDropdownMenuFragment newInstance(UserInfo userInfo) {
        MessageDropdownMenuFragment fragment = new MessageDropdownMenuFragment();
        Bundle args = new Bundle();
        args.putSerializable("user_info", userInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.tvAddFriend) TextView m_tvAddFriend;
    @BindView(R.id.tvUserBlock) TextView m_tvUserBlock;

    @BindView(R.id.btAddFriend) ImageButton m_btAddFriend;
    @BindView(R.id.btUserBlock) ImageButton m_btUserBlock;

    @BindView(R.id.llReport) LinearLayout m_llReport;

    MyApplication app;
    MessageItemActivity activity;
    UserInfo userInfo;

    /**
     * Each label shows the action that reverses the current state, so a friend sees the
     * cancel-friend text. It reads app and userInfo, so it works only after onCreateView has
     * assigned them.
     */
    void refreshMenuLabels() {
        if (app.sessionManager.isFriend(userInfo)) {
            m_tvAddFriend.setText(getString(R.string.action_cancel_friend));
        } else {
            m_tvAddFriend.setText(getString(R.string.action_add_friend));
        }
        if (app.sessionManager.isBlocked(userInfo)) {
            m_tvUserBlock.setText(getString(R.string.action_cancel_block));
        } else {
            m_tvUserBlock.setText(getString(R.string.action_add_block));
        }

        m_llReport.setVisibility(View.GONE);
    }

    public MessageDropdownMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_message_dropdown_menu, container, false);
        ButterKnife.bind(this, view);

        app = (MyApplication) getContext().getApplicationContext();
        activity = (MessageItemActivity) getActivity();
        // Arguments are non-null only when the fragment was built by newInstance or restored from
        // such an instance.
        userInfo = (UserInfo) getArguments().getSerializable("user_info");

        // Runs after app and userInfo are set because refreshMenuLabels reads both.
        refreshMenuLabels();

        return view;
    }

    /**
     * The listener for each handler is installed by the binding class, which calls the handler by
     * name. The handler passes only a view id, so what the action does is decided in
     * MessageItemActivity.onActionClick.
     */
    @OnClick
    void onAddFriend() {
        activity.onActionClick(R.id.btAddFriend);
    }


    @OnClick
    void onMsgDelete() {
        activity.onActionClick(R.id.btMsgDelete);
    }

    @OnClick
    void onMsgSend() {
        activity.onActionClick(R.id.btMsgSend);
    }

    @OnClick
    void onUserBlock() {
        activity.onActionClick(R.id.btUserBlock);
    }

    @OnClick
    void onReportClick() {
        activity.onActionClick(R.id.btReport);
    }

    @OnClick
    void onSendPhotoClick() {
        activity.onActionClick(R.id.btSendPhoto);
    }

    @OnClick
    void onVideoCall() {
        activity.onActionClick(R.id.btVideoCall);
    }

    /**
     * Bound to vwFragment, so a tap on that view closes the menu instead of running an action.
     */
    @OnClick
    void onViewClick() {
        activity.popFragment();
    }
}
