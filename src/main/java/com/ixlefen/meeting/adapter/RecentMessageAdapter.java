/*
 * Shows recent conversations as RecyclerView rows, each with the sender's avatar, a styled
 * nickname line and a preview of the last message, and reports taps to a RecentMessageListener.
 * onCreateViewHolder inflates item_bookmark_friend and keeps the parent's Context, which
 * onBindViewHolder needs for resources and the MyApplication session. Each bind stores the
 * RecentMessageInfo on the holder and sets three click handlers that read it at tap time, so
 * recycled rows report their current item.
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

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.RecentMessageInfo;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.ImageFadeListener;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecentMessageAdapter extends RecyclerView.Adapter<RecentMessageAdapter.RecentMessageViewHolder> {

    /**
     * Used as passed in, so callers change it and then notify the adapter.
     */
    private final List<RecentMessageInfo> messages;
    private final RecentMessageListener listener;

    private Context context;

    /**
     * One fade listener is shared by every avatar load.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayer = new ImageFadeListener();

    public RecentMessageAdapter(List<RecentMessageInfo> items, RecentMessageListener listener) {
        messages = items;
        this.listener = listener;
    }

    @Override
    public RecentMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_bookmark_friend, parent, false);
        return new RecentMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecentMessageViewHolder holder, int position) {
        // Requires the Application to be MyApplication. Its sessionManager decides whether the
        // friend heart is shown.
        MyApplication applicationContext = (MyApplication) context.getApplicationContext();

        holder.message = messages.get(position);

        // With a profile image, the neutral placeholder shows until loading ends. Without one, sex
        // 0 gives the male drawable and any other value the female one.
        if (!StringUtils.isEmpty(holder.message.message.sender.profileImage)) {
            holder.userIcon.setImageResource(R.drawable.user_empty);
            ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(holder.message.message.sender.profileImage),
                    holder.userIcon,
                    displayer);
        } else
            holder.userIcon.setImageResource(holder.message.message.sender.sex == 0 ? R.drawable.user_male : R.drawable.user_female);

        // Builds one styled line: the nickname in the sex color, then " (sex and age)" in the
        // sub-text color, then " ♥" in the female color.
        SpannableStringBuilder spans = new SpannableStringBuilder();
        Spannable nickname = new SpannableString(holder.message.message.sender.nickname);
        int nicknameColor = context.getResources().getColor(holder.message.message.sender.sex == 0 ? R.color.male_color : R.color.female_color);
        nickname.setSpan(new ForegroundColorSpan(nicknameColor), 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.append(nickname);
        Spannable info = new SpannableString(String.format(" (%s)", holder.message.message.sender.getSexAndAge(context)));
        info.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.sub_text_color)), 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.append(info);
        // For a non-friend the heart text is empty, so only the first two parts show.
        Spannable favorite = new SpannableString(applicationContext.sessionManager.isFriend(holder.message.message.sender) ? " ♥" : "");
        favorite.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.female_color)), 0, favorite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.append(favorite);
        holder.nickname.setText(spans);

        // A messageId of 0 or less means there is no last message. The preview is then blanked so
        // a recycled row drops its old text.
        if (holder.message.message.messageId > 0) {
            // Types 1 and 2 show fixed strings instead of the message text.
            if (holder.message.message.type == 1)
                holder.lastMessage.setText(R.string.message_list_01);
            else if (holder.message.message.type == 2)
                holder.lastMessage.setText(R.string.message_list_02);
            else
                holder.lastMessage.setText(holder.message.message.body);
        } else
            holder.lastMessage.setText("");


        // All three handlers are replaced on every bind and pass holder.message as it stands at
        // tap time. A null listener makes each tap do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(holder.message);
            }
        });

        holder.noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onNoteClick(holder.message);
            }
        });

        holder.videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onVideoCallClick(holder.message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Views are looked up with findViewById in the constructor rather than bound through
     * annotations.
     */
    public class RecentMessageViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final ImageView userIcon;
        public final TextView nickname;
        public final TextView unreadCount;
        public final TextView lastMessage;
        public final TextView noteButton;
        public final TextView videoButton;

        public RecentMessageInfo message;

        public RecentMessageViewHolder(View view) {
            super(view);
            itemView = view;
            unreadCount = view.findViewById(R.id.tvUnreadCount);
            userIcon = view.findViewById(R.id.ivUserIcon);
            nickname = view.findViewById(R.id.tvNickname);
            lastMessage = view.findViewById(R.id.tvLastMsg);
            // The note and video buttons are TextView fields, so the layout must use TextView or
            // a subclass for those ids.
            noteButton = view.findViewById(R.id.btNote);
            // This layout names the video button btVideo, not btVideoCall.
            videoButton = view.findViewById(R.id.btVideo);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Each method receives the tapped row's item.
     */
    public interface RecentMessageListener {
        void onItemClick(RecentMessageInfo item);

        void onNoteClick(RecentMessageInfo item);

        void onVideoCallClick(RecentMessageInfo item);
    }
}
