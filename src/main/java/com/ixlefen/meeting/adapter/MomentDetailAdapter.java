/*
 * Feeds a ListView in which row 0 is a single moment and each later row is one of its comments.
 * getView sends row 0 to fillHeader, which inflates a fresh header on every call and fills in
 * author details, title, counts, action buttons and an image layout that depends on how many
 * images there are. Comment rows are also inflated fresh on every call. Buttons change their role
 * depending on whether the moment's or comment's author is app.myInfo. Every click is forwarded to
 * the MomentActionListener, and each handler first checks for a null listener, so the adapter also
 * works without one.
 */
package com.ixlefen.meeting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.TimeUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.CommentInfo;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.ImageFadeListener;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.meeting.utils.TimeSpanFormatter;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MomentDetailAdapter extends BaseAdapter {
    private Context context;
    /**
     * Provides myInfo, which is used for ownership checks and distance, and sessionManager, which
     * is used for the friend state.
     */
    private MyApplication app;
    private LayoutInflater inflater;
    /**
     * Replaced every time fillHeader runs, so it only ever refers to the latest header built.
     */
    private View headerView;
    private MomentInfo moment;
    /**
     * Held by reference; getCount and getView read its current size and contents on every call.
     */
    private List<CommentInfo> comments;
    private MomentActionListener listener;
    private ImageLoadingListener imageLoadListener = new ImageFadeListener();

    public MomentDetailAdapter(Context context, MomentInfo moment, ArrayList<CommentInfo> comments, MomentActionListener listener) {
        // Requires the application object to be a MyApplication; any other application class makes
        // this cast throw ClassCastException.
        app = (MyApplication) context.getApplicationContext();
        this.context = context;
        this.moment = moment;
        this.comments = comments;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds the header entirely from the current moment each time, so changes to the moment's
     * liked flag, counts or images show up on the next getView for row 0.
     */
    private void fillHeader() {
        headerView = inflater.inflate(R.layout.item_moment_view, null, false);
        headerView.findViewById(R.id.llUserProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onMomentClick(moment);
            }
        });
        ImageView userIcon = headerView.findViewById(R.id.ivUserIcon);
        // With a profile image, the header shows its thumbnail and a tap passes the full path on.
        // Without one, sex 0 gets the male placeholder and any other value gets the female one.
        if (!StringUtils.isEmpty(moment.user.profileImage)) {
            ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(moment.user.profileImage), userIcon);
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onIconClick(moment.user.profileImage);
                }
            });
        } else {
            userIcon.setImageResource(moment.user.sex == 0 ? R.drawable.user_male : R.drawable.user_female);
        }
        TextView tvNickname = headerView.findViewById(R.id.tvNickname);
        tvNickname.setText(moment.user.nickname);
        tvNickname.setTextColor(context.getResources().getColor(moment.user.sex == 0 ? R.color.male_color : R.color.female_color));
        TextView tvInfo = headerView.findViewById(R.id.tvInfo);
        // The elapsed-time part measures from createdAt, parsed with TimeUtils' default pattern,
        // to the current time. The three parts are joined with slashes.
        Date createdAt = TimeUtils.string2Date(moment.createdAt);
        String info = String.format("%s / %s / %s", moment.user.getSexAndAge(context), app.myInfo.getDistanceText(moment.user),
                TimeSpanFormatter.formatDurationBetween(createdAt, new Date()));
        tvInfo.setText(info);
        TextView tvTitle = headerView.findViewById(R.id.tvTitle);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        // The category number indexes the string array directly, so a value outside the array's
        // range throws ArrayIndexOutOfBoundsException.
        String category = context.getResources().getStringArray(R.array.moment_category)[moment.category];
        // For example, category "Travel" and title "Beach" produce "[Travel] Beach  ", including
        // the two trailing spaces.
        String titleWithCategory = String.format("[%s] %s  ", category, moment.title);
        Spannable spannable = new SpannableString(titleWithCategory);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_text_color)),
                0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.append(spannable);
        tvTitle.setText(spannableBuilder);

        TextView tvContent = headerView.findViewById(R.id.tvContent);
        tvContent.setText(moment.description);
        ImageButton btLike = headerView.findViewById(R.id.btLike);
        View.OnClickListener likeListener;
        // For the current user's own moment this button becomes delete. For anyone else's moment
        // it toggles, showing unlike when liked and like otherwise.
        if (moment.user.userId == app.myInfo.userId) {
            btLike.setImageResource(R.drawable.ic_delete);
            likeListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onDelete(moment);
                }
            };
        } else if (moment.liked) {
            btLike.setImageResource(R.drawable.ic_like_on);
            btLike.setBackgroundResource(R.drawable.round_button_selector_green_border);
            likeListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onUnlike(moment);
                }
            };
        } else {
            btLike.setImageResource(R.drawable.ic_like_off);
            btLike.setBackgroundResource(R.drawable.round_button_selector_gray_border);
            likeListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onLike(moment);
                }
            };
        }
        btLike.setOnClickListener(likeListener);

        ImageButton btReport = headerView.findViewById(R.id.btReport);
        // Reporting is hidden for the viewer's own moment.
        if (moment.user.userId == app.myInfo.userId) {
            btReport.setVisibility(View.GONE);
        } else {
            btReport.setVisibility(View.VISIBLE);
            btReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onReport(moment);
                }
            });
        }


        ImageButton btFriend = headerView.findViewById(R.id.btFriend);
        View.OnClickListener friendListener;
        // For the viewer's own moment this button becomes edit. Otherwise its icon shows whether
        // sessionManager already counts the author as a friend.
        if (moment.user.userId == app.myInfo.userId) {
            btFriend.setImageResource(R.drawable.ic_modify);
            friendListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onEdit(moment);
                }
            };
        } else {
            btFriend.setImageResource(app.sessionManager.isFriend(moment.user) ? R.drawable.ic_add_on : R.drawable.ic_add);
            friendListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onFriendAction(moment);
                }
            };
        }
        btFriend.setOnClickListener(friendListener);

        ImageButton btGift = headerView.findViewById(R.id.btGift);
        // Gifts are offered only on other users' moments.
        if (moment.user.userId == app.myInfo.userId) {
            btGift.setVisibility(View.GONE);
        } else {
            btGift.setVisibility(View.VISIBLE);
            btGift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onGift(moment);
                }
            });
        }

        View btTranslate = headerView.findViewById(R.id.btTranslate);
        btTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, R.string.common_not_implemented_yet, Toast.LENGTH_LONG).show();
            }
        });

        TextView tvLikes = headerView.findViewById(R.id.tvLikes);
        // Counts use the default locale's number format; for example, 12345 appears as "12,345" in
        // a US locale.
        tvLikes.setText(NumberFormat.getNumberInstance().format(moment.likeCount));
        TextView tvReplies = headerView.findViewById(R.id.tvReplies);
        tvReplies.setText(NumberFormat.getNumberInstance().format(moment.replyCount));
        TextView tvReportCount = headerView.findViewById(R.id.tvReportCount);
        tvReportCount.setText(NumberFormat.getNumberInstance().format(moment.reportCount));

        // The six grid cells, in order; cell i displays images[i].
        ArrayList<View> momentViews = new ArrayList<View>();
        momentViews.add(headerView.findViewById(R.id.rlMoment01));
        momentViews.add(headerView.findViewById(R.id.rlMoment02));
        momentViews.add(headerView.findViewById(R.id.rlMoment03));
        momentViews.add(headerView.findViewById(R.id.rlMoment04));
        momentViews.add(headerView.findViewById(R.id.rlMoment05));
        momentViews.add(headerView.findViewById(R.id.rlMoment06));
        RelativeLayout rlMoment00 = headerView.findViewById(R.id.rlMoment00);
        if (moment.images.length == 0) {
            rlMoment00.setVisibility(View.GONE);
            for (int i = 0; i < momentViews.size(); i++)
                momentViews.get(i).setVisibility(View.GONE);
        } else if (moment.images.length == 1) {
            rlMoment00.setVisibility(View.VISIBLE);
            loadImage(moment.images[0], rlMoment00);
            rlMoment00.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onImageClick(moment, 0);
                }
            });
            headerView.findViewById(R.id.llMomentImages).setVisibility(View.GONE);
            for (int i = 0; i < momentViews.size(); i++)
                momentViews.get(i).setVisibility(View.GONE);
        } else if (moment.images.length <= 3) {
            rlMoment00.setVisibility(View.GONE);
            headerView.findViewById(R.id.llMomentImages).setVisibility(View.VISIBLE);
            for (int i = 0; i < 3; i++) {
                if (i < moment.images.length) {
                    momentViews.get(i).setVisibility(View.VISIBLE);
                    loadImage(moment.images[i], momentViews.get(i));
                    // Copied to a final local so each click listener reports its own cell's index.
                    final int imageIndex = i;
                    momentViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null)
                                listener.onImageClick(moment, imageIndex);
                        }
                    });
                } else {
                    momentViews.get(i).setVisibility(View.INVISIBLE);
                }
            }
            for (int i = 3; i < momentViews.size(); i++)
                momentViews.get(i).setVisibility(View.GONE);
        } else {
            rlMoment00.setVisibility(View.GONE);
            headerView.findViewById(R.id.llMomentImages).setVisibility(View.VISIBLE);
            for (int i = 0; i < momentViews.size(); i++) {
                if (i < moment.images.length) {
                    momentViews.get(i).setVisibility(View.VISIBLE);
                    loadImage(moment.images[i], momentViews.get(i));
                    final int imageIndex = i;
                    momentViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null)
                                listener.onImageClick(moment, imageIndex);
                        }
                    });
                } else {
                    momentViews.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Expects rootView to contain imageView and pbLoading, and shows the spinner until loading
     * ends. Non-GIF paths go through ImageLoader, whose listener hides the spinner on completion,
     * failure or cancellation. GIFs go through Ion with a placeholder, and its callback hides the
     * spinner on both success and error.
     */
    private void loadImage(String imagePath, View rootView) {
        ImageView imageView = rootView.findViewById(R.id.imageView);
        final ProgressBar progressBar = rootView.findViewById(R.id.pbLoading);
        progressBar.setVisibility(View.VISIBLE);
        if (!AppUtils.isGifFile(imagePath)) {
            ImageLoader.getInstance().displayImage(imagePath, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            Ion.with(imageView)
                    .placeholder(R.drawable.empty)
                    .load(imagePath)
                    .setCallback(new FutureCallback<ImageView>() {
                        @Override
                        public void onCompleted(Exception e, ImageView result) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    @Override
    public int getCount() {
        // The extra row is the header, so an empty comment list still produces one row.
        return comments.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Position 0 is the header and has no comment, so it returns null; position i maps to
        // comment i - 1.
        return i > 0 ? comments.get(i - 1) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Position 0 shows the moment itself; the comments follow it.
        if (i == 0) {
            fillHeader();
            return headerView;
        }

        // The recycled view argument is ignored and a new row is inflated every time, so a header
        // view is never reused as a comment row.
        View v = inflater.inflate(R.layout.item_moment_comment, viewGroup, false);
        final CommentInfo comment = comments.get(i - 1);
        ImageView ivUserIcon = v.findViewById(R.id.ivUserIcon);
        TextView tvNickname = v.findViewById(R.id.tvNickname);
        ImageView ivGiftPoint = v.findViewById(R.id.ivGiftPoint);
        TextView tvComment = v.findViewById(R.id.tvComment);
        TextView tvDate = v.findViewById(R.id.tvDate);
        if (!StringUtils.isEmpty(comment.author.profileImage)) {
            ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(comment.author.profileImage), ivUserIcon);
            ivUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onIconClick(comment.author.profileImage);
                }
            });
        } else {
            ivUserIcon.setImageResource(comment.author.sex == 0 ? R.drawable.user_male : R.drawable.user_female);
        }
        tvNickname.setTextColor(context.getResources().getColor(comment.author.sex == 0 ? R.color.male_color : R.color.female_color));
        tvNickname.setText(String.format("%s (%s)", comment.author.nickname, comment.author.getSexAndAge(context)));
        tvComment.setText(comment.content);
        tvDate.setText(AppUtils.relativeTimeFromString(context, comment.createdAt));

        // Hidden by default, so the icon only appears when the gift check below matches a known
        // amount.
        ivGiftPoint.setVisibility(View.GONE);
        // A gift comment starts with the point amount, followed by the gift text
        if (comment.content.endsWith(context.getString(R.string.moment_sent_gift_point))) {
            int giftPointPos = comment.content.indexOf(context.getString(R.string.moment_sent_gift_point));
            // A position greater than 0 requires at least one character before the gift suffix.
            // Because indexOf finds the first occurrence, a suffix that appears earlier in the
            // text shortens the prefix.
            if (giftPointPos > 0) {
                String giftPointString = comment.content.substring(0, giftPointPos);
                int giftPoint;
                try {
                    // A prefix that is not a number becomes -1, which matches no gift amount, so
                    // no icon is shown.
                    giftPoint = Integer.parseInt(giftPointString);
                } catch (NumberFormatException e) {
                    giftPoint = -1;
                }
                int index = -1;
                // Must stay in step with resIds below. For example, a prefix of "300" matches
                // index 1 and shows gift_300, while "250" matches nothing and shows no icon.
                int[] giftPoints = new int[]{100, 300, 500, 1000};
                for (int j = 0; j < giftPoints.length; j++)
                    if (giftPoint == giftPoints[j]) {
                        index = j;
                        break;
                    }
                if (index > -1) {
                    int[] resIds = {R.drawable.gift_100, R.drawable.gift_300, R.drawable.gift_500, R.drawable.gift_1000};
                    ivGiftPoint.setImageResource(resIds[index]);
                    ivGiftPoint.setVisibility(View.VISIBLE);
                }
            }
        }

        ImageButton btNote = v.findViewById(R.id.btNote);
        View.OnClickListener noteListener;
        // The viewer's own comment gets a gray reply button that passes the comment on. Other
        // authors' comments get a green message button that passes on the author.
        if (comment.author.userId == app.myInfo.userId) {
            btNote.setImageResource(R.drawable.msg_back);
            btNote.setBackgroundResource(R.drawable.round_button_selector_gray_border);
            noteListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) return;
                    listener.onCommentReply(comment);
                }
            };
        } else {
            btNote.setImageResource(R.drawable.ic_msg);
            btNote.setBackgroundResource(R.drawable.round_button_selector_green_border);
            noteListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) return;
                    listener.onUserClick(comment.author);
                }
            };
        }
        btNote.setOnClickListener(noteListener);

        return v;
    }

    /**
     * Receives every user action from the header and comment rows. The adapter skips a call
     * whenever no listener was supplied.
     */
    public interface MomentActionListener {
        public void onMomentClick(MomentInfo moment);
        public void onUserClick(UserInfo userInfo);
        public void onIconClick(String profileImage);
        public void onUnlike(MomentInfo moment);
        public void onLike(MomentInfo moment);
        public void onReport(MomentInfo moment);
        public void onGift(MomentInfo moment);
        public void onFriendAction(MomentInfo moment);
        public void onEdit(MomentInfo moment);
        public void onDelete(MomentInfo moment);
        public void onCommentReply(CommentInfo commentInfo);
        public void onImageClick(MomentInfo moment, int index);
    }
}
