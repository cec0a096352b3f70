/*
 * Renders a feed of TalkInfo posts in a RecyclerView, each row showing an optional thumbnail, the
 * post text, a one-line profile summary built from colored spans and two buttons. What the buttons
 * do depends on whether the current user, read from MyApplication.myInfo, owns the post: owners
 * get a delete action, others get note and video-call actions. Every action goes back through
 * TalkUserListener, and tapping the thumbnail opens the post. The context is captured in
 * onCreateViewHolder and used at bind time for colors and the application object.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.TalkInfo;
import com.ixlefen.meeting.listener.TalkUserListener;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.ImageFadeListener;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class IxleFenAdapter extends RecyclerView.Adapter<IxleFenAdapter.TalkHolder> {
    private final List<TalkInfo> talks;
    /**
     * May be null; each click handler checks it before calling.
     */
    private final TalkUserListener listener;
    private int selectedPosition = -1;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder for resources and the application
     * object.
     */
    private Context context;
    private ImageLoadingListener fadeListener;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class TalkHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView iconView;
        public final TextView titleView;
        public final TextView profileView;
        public final ImageButton noteButton;
        public final ImageButton videoButton;
        /**
         * Click handlers read this field when tapped, so they act on whatever post the holder is
         * bound to at that moment.
         */
        public TalkInfo talk;

        public TalkHolder(View view) {
            super(view);
            itemView = view;
            iconView = view.findViewById(R.id.ivIcon);
            titleView = view.findViewById(R.id.tvTitle);
            profileView = view.findViewById(R.id.tvProfile);
            noteButton = view.findViewById(R.id.btNote);
            videoButton = view.findViewById(R.id.btVideo);

        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public IxleFenAdapter(List<TalkInfo> items, TalkUserListener listener) {
        fadeListener = new ImageFadeListener();
        this.talks = items;
        this.listener = listener;
    }

    @Override
    public TalkHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_live_talk, parent, false);

        return new TalkHolder(view);
    }

    @Override
    public void onBindViewHolder(final TalkHolder holder, int position) {
        holder.talk = talks.get(position);
        // The application context must be a MyApplication; its myInfo supplies the current user's
        // id and the distance text.
        MyApplication myApplication = (MyApplication) context.getApplicationContext();

        // for system announce
        if (holder.talk.talkId <= 10) {
            // Posts with talkId 10 or less get the announcement background.
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.talk_announce));
        } else {
            // Resetting to transparent matters because holders are recycled; without it an
            // announcement background would stay on an ordinary post.
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.Transparent));
        }

        // if talk has image
        if (holder.talk.imageUrls.length > 0 && !StringUtils.isEmpty(holder.talk.imageUrls[0])) {

            holder.iconView.setVisibility(View.VISIBLE);
            // Setting the empty drawable first keeps a recycled holder from showing the previous
            // post's image while the new thumbnail loads.
            holder.iconView.setImageResource(R.drawable.empty);

            // Only the first URL in imageUrls is shown, as a thumbnail.
            ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(holder.talk.imageUrls[0]), holder.iconView, fadeListener);

            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTalkOpened(holder.talk);
                    }
                }
            });
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        holder.titleView.setText(holder.talk.content);

        // Builds "time nickname sexAndAge distance" into one text, each piece with its own color;
        // every piece after the time starts with a space so they stay apart.
        SpannableStringBuilder str = new SpannableStringBuilder();

        Spannable strTime = new SpannableString(AppUtils.relativeTimeFromString(context, holder.talk.createdAt));
        strTime.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.Gray_DimGray)), 0, strTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable strNickname = new SpannableString(" " + holder.talk.owner.nickname);
        // Owner sex 0 colors the nickname with male_color, any other value with female_color.
        strNickname.setSpan(
                holder.talk.owner.sex == 0 ? new ForegroundColorSpan(context.getResources().getColor(R.color.male_color)) : new ForegroundColorSpan(context.getResources().getColor(R.color.female_color)),
                0,
                strNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable strSex = new SpannableString(" " + holder.talk.owner.getSexAndAge(context));
        strSex.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.Gray_DimGray)), 0, strSex.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable strDistance = new SpannableString(" " + myApplication.myInfo.getDistanceText(holder.talk.owner));
        strDistance.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.Gray_DimGray)), 0, strDistance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        str.append(strTime).append(strNickname).append(strSex).append(strDistance);

        holder.profileView.setText(str);

        // Ownership is decided by comparing user ids with the current user.
        if (myApplication.myInfo.userId == holder.talk.owner.userId) {
            // if my talk
            holder.noteButton.setVisibility(View.GONE);
        } else {
            // otherwise
            holder.noteButton.setVisibility(View.VISIBLE);
            holder.noteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserNote(holder.talk.owner);
                    }
                }
            });
        }

        // Own talks turn this button into a delete action, with its own icon and background; other
        // users get a video button.
        if (myApplication.myInfo.userId == holder.talk.owner.userId) {
            holder.videoButton.setEnabled(true);
            // Own posts get the msg_back icon on a gray circle, and the tap calls onTalkDelete.
            holder.videoButton.setImageResource(R.drawable.msg_back);
            holder.videoButton.setBackgroundResource(R.drawable.circle_gray_border);
            holder.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTalkDelete(holder.talk);
                    }
                }
            });
        } else {
            holder.videoButton.setVisibility(View.VISIBLE);
            // Busy 0 enables the button with the normal video background; any other busy value
            // disables it and shows the in-call background.
            holder.videoButton.setEnabled(holder.talk.owner.busy == 0 ? true : false);
            // Clears the icon an own-post binding may have left on this recycled button.
            holder.videoButton.setImageResource(0);
            holder.videoButton.setBackgroundResource(holder.talk.owner.busy == 0 ? R.drawable.btn_talk_video : R.drawable.btn_talk_video_ing);
            holder.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserVideoCall(holder.talk.owner);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return talks.size();
    }
}
