/*
 * Shows another user's profile in a popup and carries out the actions it offers. onCreateView
 * takes the app object and the userInfo argument, then bindViews fills the views from userInfo and
 * sets this fragment as the click listener. onClick handles each button. A video call goes one of
 * two ways: it sends an XMPP text through startVideoCall, or it goes through checkPermissions and
 * then opens VideoCallSendActiviy. The friend button adds or removes the user in sessionManager
 * and keeps its own label in step. onStart makes the window full width and wrap-height, with a
 * transparent background.
 */
package com.ixlefen.meeting.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.activity.ImageViewActivity;
import com.ixlefen.meeting.activity.VideoCallSendActiviy;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Profile popup for another user, offering video call, note, friend toggle, report and close. It
 * must be built through newInstance, which puts userInfo in the arguments that bindViews reads.
 */
public class UserProfileDialog extends DialogFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private MyApplication app;
    private UserInfo userInfo;

    private CircleImageView profileImage;
    private TextView nicknameView;
    private TextView mottoView;
    Button videoCallButton;
    private Button friendButton;

    private final int requestCode = 1;

    public UserProfileDialog() {

    }

    /**
     * userInfo is kept in the arguments, so a fragment the system recreates has it too.
     */
    public static UserProfileDialog newInstance(Context context, UserInfo userInfo) {
        UserProfileDialog userProfileDialog = new UserProfileDialog();
        Bundle args = new Bundle();
        args.putSerializable("user_info", userInfo);
        userProfileDialog.setArguments(args);
        return userProfileDialog;
    }

    private void bindViews(View view) {
        profileImage = view.findViewById(R.id.iv_profile_image);

        // With no image URL, the view shows a fallback drawable chosen by sex (0 gives user_male,
        // any other value gives user_female), and tapping it does nothing.
        if (!StringUtils.isEmpty(userInfo.profileImage)) {
            ImageLoader.getInstance().displayImage(userInfo.profileImage, profileImage);
            profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The viewer gets a one-item list and starts at index 0.
                    ArrayList<String> imagelist = new ArrayList<>();
                    imagelist.add(userInfo.profileImage);
                    openImageViewer(imagelist, 0);
                }
            });

        } else {
            profileImage.setImageResource(userInfo.sex == 0 ? R.drawable.user_male : R.drawable.user_female);
        }

        nicknameView = view.findViewById(R.id.txt_nickname);
        nicknameView.setText(userInfo.nickname);
        // getActivity() must be non-null here, which holds because bindViews runs only from
        // onCreateView.
        nicknameView.setTextColor((userInfo.sex == 0) ? getActivity().getResources().getColor(R.color.male_color) : getActivity().getResources().getColor(R.color.female_color));

        mottoView = view.findViewById(R.id.txt_motto);
        mottoView.setVisibility(StringUtils.isEmpty(userInfo.motto) ? View.GONE : View.VISIBLE);
        mottoView.setText(userInfo.motto);

        friendButton = view.findViewById(R.id.btFriend);
        // The label shows whether the user is a friend at bind time; the btFriend case in onClick
        // sets it again after each toggle.
        friendButton.setText(app.sessionManager.isFriend(userInfo) ? R.string.dialog_profile_01 : R.string.dialog_profile_02);

        videoCallButton = view.findViewById(R.id.btn_video_call);
        videoCallButton.setOnClickListener(this);
        // Any nonzero busy value disables the button and shows the busy text, so onClick never
        // gets btn_video_call for a busy user.
        videoCallButton.setEnabled(userInfo.busy == 0);
        videoCallButton.setText(userInfo.busy == 0 ? R.string.common_video_call : R.string.common_user_busy);

        view.findViewById(R.id.btNote).setOnClickListener(this);
        // This finds the same view as friendButton, so both references point to one button.
        view.findViewById(R.id.btFriend).setOnClickListener(this);
        view.findViewById(R.id.ivReport).setOnClickListener(this);
        view.findViewById(R.id.ivClose).setOnClickListener(this);
    }

    /**
     * hasPermissions is true only when all three of these are granted.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO
    };

    /**
     * EasyPermissions calls this method again once all permissions for requestCode 1 are granted,
     * so a tap that needed a permission request still reaches the call screen. This works only
     * because onRequestPermissionsResult forwards the result.
     */
    @AfterPermissionGranted(requestCode)
    private void checkPermissions() {
        if (EasyPermissions.hasPermissions(getActivity(), PERMISSIONS)) {
            // Within 3000 ms of MyApplication.callCancelTime the call is dropped silently and the
            // dialog stays open, so a tap right after cancelling a call does nothing.
            if (System.currentTimeMillis() - MyApplication.callCancelTime < 3000) {
                return;
            }

            // The dialog is dismissed before the call activity starts, so it does not stay behind
            // the call screen.
            dismiss();

            Intent intent = new Intent(getActivity(), VideoCallSendActiviy.class);
            // userInfo goes to the call activity as a Serializable extra under the same
            // "user_info" key used for the arguments.
            intent.putExtra("user_info", userInfo);
            getActivity().startActivity(intent);

        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, null, requestCode, PERMISSIONS);
        }
    }

    /**
     * Nothing is done here; the grant path is handled by the annotation on checkPermissions.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(getActivity(), "영상채팅을 진행하기 위해 필요한 권한을 허용해 주세요.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, neither the EasyPermissions callbacks nor the
        // @AfterPermissionGranted rerun would fire.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to be called before the window's content is set, so it runs before
        // the view is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The application context is cast to MyApplication, so this throws if the app runs with
        // another Application class.
        app = (MyApplication) getActivity().getApplicationContext();
        // The arguments must have been set by newInstance; otherwise getArguments() is null and
        // this line throws.
        userInfo = (UserInfo) getArguments().getSerializable("user_info");
        View view = inflater.inflate(R.layout.dialog_user_profile_new, container, false);
        // app and userInfo must both be assigned before bindViews, because it reads from both.
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() returns null when the fragment is not shown as a dialog; in that case there
        // is no window to size.
        if (dialog == null) return;

        // The params object is edited directly and not passed back through setAttributes.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.horizontalMargin = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void startVideoCall() {
        // If the send fails, the dialog stays open with a toast and nothing is recorded. If it
        // succeeds, the user and a local message are saved, then the dialog closes.
        if (!app.xmppConnection.sendTextMessage(userInfo, getString(R.string.video_17))) {
            Toast.makeText(getContext(), R.string.msg_xmpp_connect_failed, Toast.LENGTH_SHORT).show();
        } else {
            app.sessionManager.saveUser(userInfo);
            app.sessionManager.insertMessage(userInfo, 0, true, getString(R.string.video_03), 0);

            dismiss();
            Toast.makeText(getContext(), R.string.video_18, Toast.LENGTH_SHORT).show();
        }
    }

    public void openImageViewer(ArrayList<String> imageList, int selectedId) {
        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
        intent.putStringArrayListExtra("image_list", imageList);
        intent.putExtra("selected_id", selectedId);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btNote:
                // The dialog closes first, and NoteDialog is built on the activity, so it does not
                // depend on this fragment staying alive.
                dismiss();
                new NoteDialog(getActivity(), userInfo).show();
                break;

            case R.id.btn_video_call: {
                // Example: when myInfo.sex is 1 and userInfo.sex is 0, startVideoCall sends a
                // message with no permission check. Any other pair goes through checkPermissions
                // and the call activity.
                if (app.myInfo.sex == 1 && userInfo.sex == 0)
                    startVideoCall();
                else
                    checkPermissions();
                break;
            }
            case R.id.ivClose: {
                dismiss();
                break;
            }
            case R.id.ivReport: {
                // The report request runs only from the listener handed to MessageDialog.show, not
                // at the moment of tapping report.
                MessageDialog.show(getActivity(), getActivity().getString(R.string.user_report_title),
                        String.format(getActivity().getString(R.string.user_report_msg), userInfo.nickname),
                        getActivity().getString(R.string.user_report_yes), getActivity().getString(R.string.user_report_no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The report carries both user ids and a fixed reason string. On
                                // success a fixed toast is shown; on error the server's message is
                                // shown.
                                app.net.reportUser(getActivity(), true, app.myInfo.userId, userInfo.userId, "user profile report", "", new Net.NetCallback() {
                                    @Override
                                    public void onSuccess(Net.NetResponse netResponse) {
                                        Toast.makeText(getActivity(), R.string.user_report_completed, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                );
                break;
            }
            case R.id.btFriend: {
                // The friend state is read again from sessionManager, not from the button label,
                // so the toggle follows the stored state.
                if (app.sessionManager.isFriend(userInfo)) {
                    app.sessionManager.deleteFriend(userInfo);
                    Toast.makeText(getActivity(), R.string.dialog_profile_03, Toast.LENGTH_SHORT).show();
                    friendButton.setText(R.string.dialog_profile_02);
                }
                else {
                    // The user record is saved before insertFriend, the same order startVideoCall
                    // uses before insertMessage.
                    app.sessionManager.saveUser(userInfo);
                    app.sessionManager.insertFriend(userInfo, false);
                    Toast.makeText(getActivity(), R.string.dialog_profile_04, Toast.LENGTH_SHORT).show();
                    friendButton.setText(R.string.dialog_profile_01);
                }
                break;
            }
        }
    }
}
