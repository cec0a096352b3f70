/*
 * Lists recent conversations, one RecentMessageInfo per row, built around the sender of the
 * embedded last message: avatar, nickname with sex and age, a heart when the session manager
 * counts the sender as a friend, a preview of the last message with its relative time, an unread
 * badge and a status label. Tapping a row hands its RecentMessageInfo to OnRecentClickListener.
 * The context is captured in onCreateViewHolder and used at bind time for strings, colors and the
 * MyApplication instance.
 */
package com.ixlefen.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.RecentMessageInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.ImageFadeListener;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class RecentMessageAdapter2 extends RecyclerView.Adapter<RecentMessageAdapter2.RecentHolder> {
    /**
     * May be null; the row click checks it before calling.
     */
    private final OnRecentClickListener listener;
    private final List<RecentMessageInfo> messages;
    private Context context;

    private ImageLoadingListener fadeListener;

    public interface OnRecentClickListener {
        public void onItemClick(RecentMessageInfo message);
    }

    public RecentMessageAdapter2(List<RecentMessageInfo> items, OnRecentClickListener listener) {
        fadeListener = new ImageFadeListener();
        this.messages = items;
        this.listener = listener;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class RecentHolder extends RecyclerView.ViewHolder {
        /**
         * The entry most recently bound; the click handler reads it at tap time.
         */
        public RecentMessageInfo message;
        public final View itemView;
        public final TextView unreadView;
        public final ImageView avatarView;
        public final TextView nicknameView;
        public final TextView lastMsgView;
        public final TextView statusView;

        public RecentHolder(View view) {
            super(view);
            itemView = view;

            unreadView = view.findViewById(R.id.tvUnreadCount);
            avatarView = view.findViewById(R.id.ivUserIcon);
            nicknameView = view.findViewById(R.id.tvNickname);
            lastMsgView = view.findViewById(R.id.tvLastMsg);
            statusView = view.findViewById(R.id.tvStatus);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    @Override
    public RecentMessageAdapter2.RecentHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message_list, parent, false);

        return new RecentHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecentHolder holder, int position) {
        MyApplication myApplication = (MyApplication) context.getApplicationContext();

        holder.message = messages.get(position);

        // Every per-user field in this row (avatar, name, status) comes from the sender of the
        // last message.
        UserInfo userInfo = holder.message.message.sender;

        if (!StringUtils.isEmpty(userInfo.profileImage)) {
            // The placeholder is set first so a recycled row does not keep the previous avatar
            // while the thumbnail loads.
            holder.avatarView.setImageResource(R.drawable.user_empty);
            ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(userInfo.profileImage), holder.avatarView, fadeListener);
        } else {
            holder.avatarView.setImageResource(userInfo.sex == 0 ? R.drawable.user_male : R.drawable.user_female);
        }

        SpannableStringBuilder str = new SpannableStringBuilder();

        Spannable strNickname = new SpannableString(userInfo.nickname);
        strNickname.setSpan(new ForegroundColorSpan(context.getResources().getColor(userInfo.sex == 0 ? R.color.male_color : R.color.female_color)), 0, strNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(strNickname);

        // Appended after the nickname in the sub-text color, giving text like "nickname
        // (sexAndAge)".
        Spannable sex = new SpannableString(String.format(" (%s)", userInfo.getSexAndAge(context)));
        sex.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.sub_text_color)), 0, sex.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(sex);

        // When the sender is not a friend the string is empty, so the span covers zero characters
        // and nothing is added.
        Spannable favorite = new SpannableString(myApplication.sessionManager.isFriend(holder.message.message.sender) ? " \u2665" : "");
        favorite.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.female_color)), 0, favorite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(favorite);

        holder.nicknameView.setText(str);

        // A messageId of 0 or less counts as no last message, and the preview line is cleared.
        if (holder.message.message.messageId > 0) {
            // Type 1 and type 2 show fixed labels; every other type shows body as the
            // preview text.
            String content = (holder.message.message.type == 1) ?
                    context.getString(R.string.message_list_01) :
                    (holder.message.message.type != 2 ?
                            holder.message.message.body :
                            context.getString(R.string.message_list_02)
                    );

            // Three spaces separate the preview from the time that follows.
            content += "   ";

            // SpanUtils applies setFontSize to the segment appended just before it, so only the
            // time is drawn at 12sp.
            holder.lastMsgView.setText(new SpanUtils()
                    .append(content)
                    .append(AppUtils.relativeTimeFromString(context, holder.message.message.time))
                    .setFontSize(SizeUtils.sp2px(12))
                    .create()
            );
        } else {
            holder.lastMsgView.setText("");
        }

        // Zero hides the badge, counts above 99 show "99+" and others show the number; 150 shows
        // "99+", 7 shows "7".
        if (holder.message.unreadCount == 0) {
            holder.unreadView.setVisibility(View.GONE);
        } else if (holder.message.unreadCount > 99) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText("99+");
        } else {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(String.valueOf(holder.message.unreadCount));
        }

        // The first matching rule wins: busy 1, then a verified user with sex 1, or a verified
        // user with sex 0 and more than 2000 points, then online, then the fallback; a verified
        // sex-0 user with 1500 points who is online gets message_list_05.
        if (userInfo.busy == 1) {
            holder.statusView.setText(context.getString(R.string.message_list_03));
        } else if ((userInfo.sex == 1 && userInfo.verified == true) || (userInfo.sex == 0 && userInfo.verified == true && userInfo.point > 2000)) {
            holder.statusView.setText(context.getString(R.string.message_list_04));
        } else if (userInfo.online == true) {
            holder.statusView.setText(context.getString(R.string.message_list_05));
        } else {
            holder.statusView.setText(context.getString(R.string.message_list_06));
        }

        // The handler reads holder.message when tapped, so it passes the entry currently bound to
        // the row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(holder.message);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
