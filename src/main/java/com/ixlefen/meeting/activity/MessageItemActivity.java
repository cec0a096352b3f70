package com.ixlefen.meeting.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.blankj.utilcode.util.SizeUtils;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.adapter.ChatMessageAdapter;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.NoteDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.fragment.MessageDropdownMenuFragment;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.ImagePicker;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.meeting.xmpp.ChatListener;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 1:1 chat with the user passed as "user_info". While it is in front, app.chatUserId holds the
 * peer's id (pushed messages from the peer are then stored as read) and incoming XMPP messages of
 * the peer show at once. The toolbar menu opens MessageDropdownMenuFragment, whose buttons come
 * back through onActionClick.
 */
public class MessageItemActivity extends SecureActivity implements ChatListener, ImagePicker.ImageSelectedListener {

    /**
     * Upload category of chat photos (1 talk, 2 moment, 4 support and report).
     */
    private static final int UPLOAD_CATEGORY_CHAT = 3;

    private MyApplication app;
    private UserInfo user;

    private ListView listView;
    private EditText messageEdit;
    private View menuOverlay;
    private ChatMessageAdapter adapter;
    /**
     * The conversation as the adapter shows it: a date row (MessageInfo(String)) before the first
     * message of each day.
     */
    private ArrayList<MessageInfo> messages = new ArrayList<>();
    private MessageDropdownMenuFragment menuFragment;
    private ImagePicker imagePicker;

    private ChatMessageAdapter.OnMessageActionListener messageActionListener = new ChatMessageAdapter.OnMessageActionListener() {
        @Override
        public void onTranslate(MessageInfo message) {
            // The translate button.
            Toast.makeText(MessageItemActivity.this, R.string.common_not_implemented_yet, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onImageClick(String path) {
            // Opens the viewer on every photo of the conversation, starting at the tapped one.
            ArrayList<String> imageList = new ArrayList<>();
            for (MessageInfo message : messages) {
                if (message.type == 1) {
                    imageList.add(message.body);
                }
            }
            Intent intent = new Intent(MessageItemActivity.this, ImageViewActivity.class);
            intent.putStringArrayListExtra("image_list", imageList);
            intent.putExtra("selected_id", Math.max(0, imageList.indexOf(path)));
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_item);

        app = (MyApplication) getApplicationContext();
        user = (UserInfo) getIntent().getSerializableExtra("user_info");

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(user.nickname);

        listView = findViewById(R.id.lvMessages);
        adapter = new ChatMessageAdapter(this, messages, messageActionListener);
        listView.setAdapter(adapter);

        messageEdit = findViewById(R.id.etMessage);
        findViewById(R.id.btSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage();
            }
        });
        findViewById(R.id.btEmoticon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmoticons();
            }
        });

        menuOverlay = findViewById(R.id.flMenuOverlay);

        imagePicker = new ImagePicker(this, this);
        imagePicker.setCropSquare(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.chatUserId = user.userId;
        app.xmppConnection.addChatListener(this);
        reloadMessages();
    }

    @Override
    protected void onPause() {
        app.xmppConnection.removeChatListener(this);
        app.chatUserId = 0;
        super.onPause();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Marks the conversation read and shows it again from the session.
     */
    private void reloadMessages() {
        app.sessionManager.markMessagesRead(user);

        messages.clear();
        String lastDate = null;
        for (MessageInfo message : app.sessionManager.queryMessages(user)) {
            // time holds the stored time "yyyy-MM-dd HH:mm:ss"; its date part heads each day.
            String date = message.time.substring(0, 10);
            if (!date.equals(lastDate)) {
                messages.add(new MessageInfo(date));
                lastDate = date;
            }
            messages.add(message);
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    private void sendTextMessage() {
        String text = messageEdit.getText().toString();
        if (StringUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.msg_input_chat_message, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!app.xmppConnection.sendTextMessage(user, text)) {
            Toast.makeText(this, R.string.msg_xmpp_connect_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        app.sessionManager.saveUser(user);
        app.sessionManager.insertMessage(user, 0, true, text, 0);
        messageEdit.setText("");
        EventBus.getDefault().post(new Events.MessageEvent());
    }

    /**
     * Shows the server's emoticons; the one tapped is sent as an emoticon message.
     */
    private void showEmoticons() {
        app.net.getEmoticonList(this, app.myInfo.userId, new Net.NetCallback() {
            @Override
            public void onSuccess(Net.NetResponse response) {
                final ArrayList<String> emoticons = ((Net.PhotoListResponse) response).emoticons;
                GridView grid = new GridView(MessageItemActivity.this);
                grid.setNumColumns(4);
                grid.setAdapter(new ArrayAdapter<String>(MessageItemActivity.this, 0, emoticons) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        ImageView view = new ImageView(getContext());
                        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(72)));
                        ImageLoader.getInstance().displayImage(getItem(position), view);
                        return view;
                    }
                });
                final AlertDialog dialog = new AlertDialog.Builder(MessageItemActivity.this).setView(grid).show();
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        sendEmoticonMessage(emoticons.get(position));
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                Toast.makeText(MessageItemActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendEmoticonMessage(String emoticonUrl) {
        if (!app.xmppConnection.sendEmoticonMessage(user, emoticonUrl)) {
            Toast.makeText(this, R.string.msg_xmpp_connect_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        app.sessionManager.saveUser(user);
        app.sessionManager.insertMessage(user, 2, true, emoticonUrl, 0);
        EventBus.getDefault().post(new Events.MessageEvent());
    }

    /**
     * The photo picked and cropped by ImagePicker is uploaded, then its URL is sent as an image
     * message.
     */
    @Override
    public void onImageSelected(String imageFilePath) {
        app.net.uploadFiles(this, UPLOAD_CATEGORY_CHAT, new String[]{imageFilePath}, new Net.NetCallback() {
            @Override
            public void onSuccess(Net.NetResponse response) {
                Net.UploadResponse uploadResponse = (Net.UploadResponse) response;
                String imageUrl = uploadResponse.fileUrls.get(0);
                if (!app.xmppConnection.sendImageMessage(user, imageUrl)) {
                    Toast.makeText(MessageItemActivity.this, R.string.msg_xmpp_connect_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                app.sessionManager.saveUser(user);
                app.sessionManager.insertMessage(user, 1, true, imageUrl, 0);
                EventBus.getDefault().post(new Events.MessageEvent());
            }

            @Override
            public void onError(int code, String msg) {
                Toast.makeText(MessageItemActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onTextMessage(UserInfo sender, String content) {
        // XmppEndPoint's own listener has stored the message already.
        if (sender.userId == user.userId) {
            reloadMessages();
        }
    }

    @Override
    public void onImageMessage(UserInfo sender, String content) {
        if (sender.userId == user.userId) {
            reloadMessages();
        }
    }

    @Override
    public void onEmoticonMessage(UserInfo sender, String content) {
        if (sender.userId == user.userId) {
            reloadMessages();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Events.MessageEvent event) {
        reloadMessages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_chat_menu) {
            if (menuFragment != null) {
                popFragment();
            } else {
                menuFragment = MessageDropdownMenuFragment.newInstance(user);
                getSupportFragmentManager().beginTransaction().replace(R.id.flMenuOverlay, menuFragment).commit();
                menuOverlay.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the dropdown menu.
     */
    public void popFragment() {
        if (menuFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(menuFragment).commit();
            menuFragment = null;
        }
        menuOverlay.setVisibility(View.GONE);
    }

    /**
     * Carries out the dropdown menu button with the given view id; the menu closes first.
     */
    public void onActionClick(int viewId) {
        popFragment();
        switch (viewId) {
            case R.id.btAddFriend:
                if (app.sessionManager.isFriend(user)) {
                    app.sessionManager.deleteFriend(user);
                    Toast.makeText(this, R.string.dialog_profile_03, Toast.LENGTH_SHORT).show();
                } else {
                    app.sessionManager.saveUser(user);
                    app.sessionManager.insertFriend(user, false);
                    Toast.makeText(this, R.string.dialog_profile_04, Toast.LENGTH_SHORT).show();
                }
                EventBus.getDefault().post(new Events.MessageEvent());
                break;
            case R.id.btMsgDelete:
                MessageDialog.show(this, R.string.chat_delete_title, R.string.chat_delete_desc,
                        R.string.common_confirm_yes, R.string.common_confirm_no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                app.sessionManager.deleteMessages(user);
                                EventBus.getDefault().post(new Events.MessageEvent());
                            }
                        });
                break;
            case R.id.btMsgSend:
                NoteDialog noteDialog = new NoteDialog(this, user);
                // A sent note is stored as a message of this chat.
                noteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        reloadMessages();
                    }
                });
                noteDialog.show();
                break;
            case R.id.btUserBlock:
                if (app.sessionManager.isBlocked(user)) {
                    app.sessionManager.deleteBlockUser(user);
                    Toast.makeText(this, R.string.chat_user_unblocked, Toast.LENGTH_SHORT).show();
                } else {
                    app.sessionManager.insertBlockUser(user);
                    Toast.makeText(this, R.string.chat_user_blocked, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btReport:
                MessageDialog.show(this, getString(R.string.user_report_title),
                        String.format(getString(R.string.user_report_msg), user.nickname),
                        getString(R.string.user_report_yes), getString(R.string.user_report_no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                app.net.reportUser(MessageItemActivity.this, true, app.myInfo.userId, user.userId, "chat report", "", new Net.NetCallback() {
                                    @Override
                                    public void onSuccess(Net.NetResponse netResponse) {
                                        Toast.makeText(MessageItemActivity.this, R.string.user_report_completed, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        Toast.makeText(MessageItemActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                break;
            case R.id.btSendPhoto:
                imagePicker.showPickerDialog(R.string.chat_permissions_camera, R.string.chat_permissions_gallery);
                break;
            case R.id.btVideoCall:
                UserProfileDialog.newInstance(this, user).show(getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (menuFragment != null) {
            popFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }
}
