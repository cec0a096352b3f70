/*
 * Lists recent video calls as RecyclerView rows, each showing the caller's avatar, name with sex
 * and age, online and busy icons, and an unread badge with elapsed time. The Context comes from
 * the constructor and is used both to inflate rows and inside UserViewHolder.bind. Row taps go to
 * one View.OnClickListener attached when each row is created, and it receives only the row view.
 * onBindViewHolder hands each RecentVCallInfo to the holder's bind, which sets all six views from
 * the call and its user.
 */
package com.ixlefen.meeting.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlefen.meeting.data.RecentVCallInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.data.VCallInfo;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.ImageFadeListener;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.meeting.utils.TimeSpanFormatter;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class VideoNotifyListAdapter extends RecyclerView.Adapter<VideoNotifyListAdapter.UserViewHolder> {

    Context context;
    /**
     * Not copied, so the caller owns the list and its changes.
     */
    ArrayList<RecentVCallInfo> calls;
    View.OnClickListener itemClickListener;

    com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayer = new ImageFadeListener();

    public VideoNotifyListAdapter(Context c, ArrayList<RecentVCallInfo> calls, View.OnClickListener listener) {

        this.context = c;
        this.calls = calls;
        this.itemClickListener = listener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_video_notify, parent, false);
        // Attached once per row at creation rather than on each bind. The adapter attaches no call
        // data to the view, so the listener must work out which call was tapped from the row view
        // itself.
        v.setOnClickListener(itemClickListener);
        return new UserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {

        holder.bind(calls.get(position));
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivProfileImage)
        public ImageView ivProfileImage;

        @BindView(R.id.ivBusy)
        public ImageView ivBusy;

        @BindView(R.id.tvNickname)
        public TextView tvNickname;

        @BindView(R.id.ivOnline)
        public ImageView ivOnline;

        @BindView(R.id.tvDate)
        public TextView tvDate;

        @BindView(R.id.tvNewBadge)
        public TextView tvNewBadge;

        public UserViewHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Expects info.call and its user to be non-null, since both are dereferenced right away.
         */
        public void bind(RecentVCallInfo info) {

            UserInfo user = info.call.user;
            if (!StringUtils.isEmpty(user.profileImage)) {
                ivProfileImage.setImageResource(R.drawable.user_empty);
                ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(user.profileImage), ivProfileImage, displayer);
            } else
                ivProfileImage.setImageResource(user.sex == 0 ? R.drawable.user_male : R.drawable.user_female);

            // Produces e.g. "name(<sex and age>)" with no space before the parenthesis. The color
            // follows sex: 0 gives the male color, any other value the female color.
            tvNickname.setText(user.nickname + "(" + user.getSexAndAge(context) + ")");
            tvNickname.setTextColor(user.sex == 0 ? context.getResources().getColor(R.color.male_color) : context.getResources().getColor(R.color.female_color));
            // Only a call whose status is VCallStatus_Unread shows the badge.
            tvNewBadge.setVisibility(info.call.status == VCallInfo.VCallStatus.VCallStatus_Unread ? View.VISIBLE : View.GONE);
            tvDate.setText(TimeSpanFormatter.formatDurationBetween(info.call.sentAt, new Date()));
            // The elapsed time copies the badge's visibility, so a read call shows neither.
            tvDate.setVisibility(tvNewBadge.getVisibility());
            ivOnline.setVisibility(user.online ? View.VISIBLE : View.INVISIBLE);
            // Any nonzero busy value shows the icon, but only busy 1 starts its animation. That
            // cast requires the ivBusy drawable to be an AnimationDrawable.
            ivBusy.setVisibility(user.busy != 0 ? View.VISIBLE : View.INVISIBLE);
            if (user.busy == 1)
                ((AnimationDrawable) ivBusy.getDrawable()).start();
        }
    }
}
