/*
 * Binds a list of UserInfo into RecyclerView rows showing an avatar (a thumbnail, or a placeholder
 * chosen by sex), a busy indicator, a nickname colored by sex and a sex-and-age line. Tapping a
 * row passes the bound user to UserSelectListener. The context is captured when a row view is
 * created and used at bind time for colors and text.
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

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.listener.UserSelectListener;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.ImageFadeListener;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class LiveUserAdapter extends RecyclerView.Adapter<LiveUserAdapter.UserHolder> {
    private final List<UserInfo> users;
    /**
     * May be null; the row click checks it before calling.
     */
    private final UserSelectListener listener;
    private int selectedPosition = -1;
    private Context context;
    private ImageLoadingListener fadeListener;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class UserHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView iconView;
        public final ImageView busyView;
        public final View onlineView;
        public final ImageView badgeView;
        public final TextView nameView;
        public final TextView infoView;
        public UserInfo user;

        public UserHolder(View view) {
            super(view);
            itemView = view;
            iconView = view.findViewById(R.id.iv_icon);
            busyView = view.findViewById(R.id.viBusy);
            onlineView = view.findViewById(R.id.viOnline);
            badgeView = view.findViewById(R.id.ivBadge);
            nameView = view.findViewById(R.id.tv_name);
            infoView = view.findViewById(R.id.tv_info);
        }

        @Override
        public String toString() {
            // Adds the displayed sex-and-age text to the default description.
            return super.toString() + " '" + infoView.getText() + "'";
        }
    }

    public LiveUserAdapter(List<UserInfo> items, UserSelectListener listener) {
        fadeListener = new ImageFadeListener();
        this.users = items;
        this.listener = listener;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_live_user, parent, false);

        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(final UserHolder holder, int position) {
        MyApplication myApplication = (MyApplication) context.getApplicationContext();

        holder.user = users.get(position);

        if (!StringUtils.isEmpty(holder.user.profileImage)) {
            // The placeholder is set before loading so a recycled row does not show the previous
            // user's avatar while the thumbnail loads.
            holder.iconView.setImageResource(R.drawable.user_empty);
            ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(holder.user.profileImage), holder.iconView, fadeListener);
        } else {
            // Sex 0 gives the male placeholder, any other value the female one.
            holder.iconView.setImageResource(holder.user.sex == 0 ? R.drawable.user_male : R.drawable.user_female);
        }

        // Any non-zero busy value shows the indicator, but the animation is started only when busy
        // is exactly 1.
        holder.busyView.setVisibility(holder.user.busy == 0 ? View.GONE : View.VISIBLE);
        if (holder.user.busy == 1) {
            // The cast requires the busy view's drawable to be an AnimationDrawable.
            final AnimationDrawable busyAnimation = (AnimationDrawable) holder.busyView.getDrawable();
            busyAnimation.start();
        }

        // The online indicator is hidden on every bind.
        holder.onlineView.setVisibility(View.GONE);

        holder.nameView.setText(holder.user.nickname);
        holder.nameView.setTextColor(holder.user.sex == 0 ? context.getResources().getColor(R.color.male_color) : context.getResources().getColor(R.color.female_color));

        holder.infoView.setText(holder.user.getSexAndAge(context));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses holder.user at tap time, so the callback gets the user currently bound
                    // to the row.
                    listener.onUserSelected(holder.user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
