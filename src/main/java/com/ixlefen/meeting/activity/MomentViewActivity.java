package com.ixlefen.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.adapter.MomentDetailAdapter;
import com.ixlefen.meeting.data.CommentInfo;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.GiftDialog;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One moment with its comments. Opened with the "moment_info" extra (a MomentInfo fetched by
 * Net.getMoment); the header row and the comment rows come from MomentDetailAdapter, whose actions
 * land in the MomentActionListener below. Comments are paged 50 at a time.
 */
public class MomentViewActivity extends SecureActivity implements MomentDetailAdapter.MomentActionListener {
    private static final int REQUEST_EDIT_MOMENT = 1;
    private static final int PAGE_SIZE = 50;

    private MyApplication app;
    private MomentInfo moment;
    private ArrayList<CommentInfo> comments = new ArrayList<>();
    private MomentDetailAdapter adapter;

    private ListView listView;
    private EditText commentEdit;

    /**
     * Parent comment of the next post; 0 posts a top-level comment.
     */
    private int replyParentId = 0;
    private boolean canLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_view);

        app = (MyApplication) getApplicationContext();
        moment = (MomentInfo) getIntent().getSerializableExtra("moment_info");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.moment_view_title);

        listView = findViewById(R.id.list);
        adapter = new MomentDetailAdapter(this, moment, comments, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the last row shows; the offset is the number of
                // comments already loaded (the header row is not a comment).
                if (canLoadMore && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    canLoadMore = false;
                    loadComments(comments.size());
                }
            }
        });

        commentEdit = findViewById(R.id.etComment);
        findViewById(R.id.btSendComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });

        loadComments(0);
    }

    /**
     * Offset 0 replaces the list; a later offset appends. A full page leaves paging on.
     */
    private void loadComments(final int offset) {
        app.net.getMomentCommentList(this, app.myInfo.userId, moment.id, offset, PAGE_SIZE, new Net.NetCallback() {
            @Override
            public void onSuccess(Net.NetResponse response) {
                Net.ListResponse res = (Net.ListResponse) response;
                if (offset == 0)
                    comments.clear();
                comments.addAll(res.comments);
                adapter.notifyDataSetChanged();
                canLoadMore = res.comments.size() >= PAGE_SIZE;
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_SHORT).show();
                // A failed page can be asked for again by scrolling.
                canLoadMore = offset > 0;
            }
        });
    }

    /**
     * Fetches the moment again (after an edit) and rebuilds the list around the new copy.
     */
    private void reloadMoment() {
        app.net.getMoment(this, app.myInfo.userId, moment.id, new Net.NetCallback() {
            @Override
            public void onSuccess(Net.NetResponse response) {
                moment = ((Net.MomentDetailResponse) response).moment;
                adapter = new MomentDetailAdapter(MomentViewActivity.this, moment, comments, MomentViewActivity.this);
                listView.setAdapter(adapter);
                loadComments(0);
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void postComment() {
        String content = commentEdit.getText().toString().trim();
        if (StringUtils.isEmpty(content))
            return;

        app.net.postMomentComment(this, app.myInfo.userId, moment.id, content, replyParentId, new Net.NetCallback() {
            @Override
            public void onSuccess(Net.NetResponse response) {
                commentEdit.setText("");
                setReplyParent(null);
                KeyboardUtils.hideKeyboard(MomentViewActivity.this);
                moment.replyCount++;
                loadComments(0);
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setReplyParent(CommentInfo comment) {
        if (comment == null) {
            replyParentId = 0;
            commentEdit.setHint(R.string.moment_view_comment_hint);
        } else {
            replyParentId = comment.commentId;
            commentEdit.setHint(getString(R.string.moment_view_reply_hint, comment.author.nickname));
        }
    }

    private void showUserCard(UserInfo user) {
        UserProfileDialog.newInstance(this, user).show(getSupportFragmentManager(), null);
    }

    private void openImageViewer(ArrayList<String> images, int index) {
        Intent intent = new Intent(this, ImageViewActivity.class);
        intent.putStringArrayListExtra("image_list", images);
        intent.putExtra("selected_id", index);
        startActivity(intent);
    }

    @Override
    public void onMomentClick(MomentInfo moment) {
        showUserCard(moment.user);
    }

    @Override
    public void onUserClick(UserInfo userInfo) {
        showUserCard(userInfo);
    }

    @Override
    public void onIconClick(String profileImage) {
        openImageViewer(new ArrayList<String>(Arrays.asList(profileImage)), 0);
    }

    @Override
    public void onUnlike(final MomentInfo moment) {
        app.net.cancelMomentLike(this, app.myInfo.userId, moment.id, new Net.NetCallback() {
            @Override
            public void onSuccess(Net.NetResponse response) {
                moment.liked = false;
                moment.likeCount--;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLike(final MomentInfo moment) {
        app.net.likeMoment(this, app.myInfo.userId, moment.id, new Net.NetCallback() {
            @Override
            public void onSuccess(Net.NetResponse response) {
                moment.liked = true;
                moment.likeCount++;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onReport(final MomentInfo moment) {
        MessageDialog.show(this, R.string.moment_view_report_title, R.string.moment_view_report_msg,
                R.string.user_report_yes, R.string.user_report_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        app.net.reportMoment(MomentViewActivity.this, app.myInfo.userId, moment.id, "moment report", "", new Net.NetCallback() {
                            @Override
                            public void onSuccess(Net.NetResponse response) {
                                moment.reportCount++;
                                adapter.notifyDataSetChanged();
                                Toast.makeText(MomentViewActivity.this, R.string.user_report_completed, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(int code, String message) {
                                Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    @Override
    public void onGift(MomentInfo moment) {
        // GiftDialog sends its id slot as Net.sendMomentGift's moment id, so the moment id goes
        // there; the author's name is only shown in the question.
        new GiftDialog(this, moment.id, moment.user.nickname, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadComments(0);
            }
        }).show();
    }

    @Override
    public void onFriendAction(MomentInfo moment) {
        if (app.sessionManager.isFriend(moment.user)) {
            app.sessionManager.deleteFriend(moment.user);
            Toast.makeText(this, R.string.dialog_profile_03, Toast.LENGTH_SHORT).show();
        } else {
            app.sessionManager.saveUser(moment.user);
            app.sessionManager.insertFriend(moment.user, true);
            Toast.makeText(this, R.string.dialog_profile_04, Toast.LENGTH_SHORT).show();
        }
        // The header is rebuilt on every bind, so the friend icon follows the new state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEdit(MomentInfo moment) {
        Intent intent = new Intent(this, CreateMomentActivity.class);
        intent.putExtra("moment_info", moment);
        startActivityForResult(intent, REQUEST_EDIT_MOMENT);
    }

    @Override
    public void onDelete(final MomentInfo moment) {
        MessageDialog.show(this, R.string.moment_03, R.string.moment_04, R.string.moment_05, R.string.moment_06, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.net.deleteMoment(MomentViewActivity.this, app.myInfo.userId, moment.id, new Net.NetCallback() {
                    @Override
                    public void onSuccess(Net.NetResponse response) {
                        Toast.makeText(MomentViewActivity.this, R.string.moment_07, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        Toast.makeText(MomentViewActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onCommentReply(CommentInfo commentInfo) {
        setReplyParent(commentInfo);
        commentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onImageClick(MomentInfo moment, int index) {
        openImageViewer(new ArrayList<String>(Arrays.asList(moment.images)), index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CreateMomentActivity sets no result, so the moment is fetched again whenever the edit
        // screen closes.
        if (requestCode == REQUEST_EDIT_MOMENT)
            reloadMoment();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
