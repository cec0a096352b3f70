/*
 * Binds a list of MomentInfo posts into RecyclerView rows and routes row and button taps to a
 * MomentUserListener. onCreateViewHolder inflates item_moment and records the parent's Context;
 * onBindViewHolder then uses it for resources, the application object and toasts, so binding
 * depends on a prior create. Each bind stores the post on the holder, and the click handlers read
 * holder.moment when tapped, so a recycled row acts on its new post. Rows whose report count has
 * reached the reportBlind limit render as hidden. Other rows switch their buttons between author
 * actions (delete, edit) and visitor actions (note, video call, friend toggle, report).
 */
package com.ixlefen.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.TimeUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.listener.MomentUserListener;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.ImageFadeListener;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.meeting.utils.TimeSpanFormatter;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

/**
 * Item count and row order come straight from the list passed in. The adapter neither copies nor
 * sorts it, so callers change the list and then notify the adapter.
 */
public class MomentRecyclerViewAdapter extends RecyclerView.Adapter<MomentRecyclerViewAdapter.ViewHolder> {

    private final List<MomentInfo> moments;
    private final MomentUserListener listener;

    private Context context;
    private int selectedPosition = -1;
    /**
     * One fade listener is shared by every post thumbnail load. Avatars load without it.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayer = new ImageFadeListener();

    public MomentRecyclerViewAdapter(List<MomentInfo> items, MomentUserListener listener) {
        moments = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept in a field because onBindViewHolder and the click handlers need it. All rows come
        // from the same parent, so the last value stands for all of them.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_moment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Stored on the holder so the handlers created below read the post at tap time, not the
        // post bound when they were made.
        holder.moment = moments.get(position);

        if (!StringUtils.isEmpty(holder.moment.user.profileImage)) {
            // The placeholder is set first so a recycled row does not keep showing the previous
            // user's avatar while the new one loads.
            holder.ivUserIcon.setImageResource(R.drawable.user_empty);
            ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(holder.moment.user.profileImage), holder.ivUserIcon);
            // Only rows with a profile image get a click handler here; the else branch clears the
            // handler a recycled row may hold.
            holder.ivUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onUserOpened(holder.moment.user);
                }
            });
        } else {
            // sex 0 picks the male drawable and any other value the female one. The nickname color
            // below follows the same rule.
            holder.ivUserIcon.setImageResource(holder.moment.user.sex == 0 ? R.drawable.user_male : R.drawable.user_female);
            holder.ivUserIcon.setOnClickListener(null);
        }

        holder.tvNickname.setText(holder.moment.user.nickname);
        holder.tvNickname.setTextColor(context.getResources().getColor(holder.moment.user.sex == 0 ? R.color.male_color : R.color.female_color));
        // The cast requires the app's Application to be MyApplication. Its myInfo supplies the
        // distance text, the reportBlind limit and the userId compared below to spot the author.
        final MyApplication applicationContext = (MyApplication) context.getApplicationContext();

        // createdAt is parsed with the utility library's default date pattern. The span from that
        // date to now becomes the third part of the date line.
        Date date = TimeUtils.string2Date(holder.moment.createdAt);
        // Produces e.g. "<sex and age> / <distance> / <elapsed>", where the distance is computed
        // by myInfo against the post's author.
        holder.tvDate.setText(String.format("%s / %s / %s", holder.moment.user.getSexAndAge(this.context),
                applicationContext.myInfo.getDistanceText(holder.moment.user),
                TimeSpanFormatter.formatDurationBetween(date, new Date())));

        // Counts are grouped by the default locale, e.g. 12345 becomes "12,345" in an English
        // locale.
        holder.tvReplies.setText(NumberFormat.getNumberInstance().format(holder.moment.replyCount));
        holder.tvLikes.setText(NumberFormat.getNumberInstance().format(holder.moment.likeCount));

        if (holder.moment.images != null && holder.moment.images.length > 1) {
            holder.tvImageCount.setVisibility(View.VISIBLE);
            // With 3 images the badge reads "+2", since the first image shows as the thumbnail.
            // With 0 or 1 image, or a null array, the badge is hidden.
            holder.tvImageCount.setText(String.format("+%d", holder.moment.images.length - 1));
        } else
            holder.tvImageCount.setVisibility(View.GONE);

        // moments that reached the report limit are shown as hidden
        if (applicationContext.myInfo.reportBlind > 0 && holder.moment.reportCount >= applicationContext.myInfo.reportBlind) {
            // A hidden moment shows a placeholder title and icon and a row click that only
            // explains; its buttons are hidden, so none acts on it.
            holder.tvTitle.setText(R.string.moment_01);
            // This branch applies only when reportBlind is positive. With reportBlind 3, a post
            // with 3 or more reports lands here and a post with 2 does not.
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.female_color));
            holder.ivMomentIcon.setVisibility(View.VISIBLE);
            holder.ivMomentIcon.setImageResource(R.drawable.empty);
            // INVISIBLE rather than GONE keeps each button's space, so the row layout keeps its
            // spacing.
            holder.btNote.setVisibility(View.INVISIBLE);
            holder.btVideoCall.setVisibility(View.INVISIBLE);
            holder.btAddFriend.setVisibility(View.INVISIBLE);
            holder.btReport.setVisibility(View.INVISIBLE);

            // Replaces any open-post handler a recycled row carries, so a hidden post cannot be
            // opened.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, R.string.moment_02, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // category indexes the moment_category string array, so it must lie within that
            // array's bounds or the bind throws. The title reads e.g. "[<category>] <title>".
            String category = context.getResources().getStringArray(R.array.moment_category)[holder.moment.category];
            holder.tvTitle.setText(String.format("[%s] %s", category, holder.moment.title));
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));

                // Visibility is set both ways because a recycled row may come from a hidden row or
                // from a row without images.
                if (holder.moment.images != null && holder.moment.images.length > 0) {
                    holder.ivMomentIcon.setVisibility(View.VISIBLE);
                    holder.ivMomentIcon.setImageResource(R.drawable.empty);
                    // images[0] doubles as the thumbnail, and only this load uses the fade
                    // listener.
                    ImageLoader.getInstance().displayImage(AppUtils.toThumbnailPath(holder.moment.images[0]), holder.ivMomentIcon, displayer);
                } else
                    holder.ivMomentIcon.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onMomentOpened(holder.moment);
                }
            });

            // Made VISIBLE again because a recycled row may come from the hidden branch.
            holder.btNote.setVisibility(View.VISIBLE);
            // The author sees a delete button on btNote. Anyone else sees a message button that
            // calls onUserNote.
            if (applicationContext.myInfo.userId == holder.moment.user.userId) {
                holder.btNote.setImageResource(R.drawable.ic_delete);
                holder.btNote.setBackgroundResource(R.drawable.round_button_selector_gray_border);
                holder.btNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onMomentDelete(holder.moment);
                    }
                });
            } else {
                holder.btNote.setImageResource(R.drawable.ic_msg);
                holder.btNote.setBackgroundResource(R.drawable.round_button_selector_green_border);
                holder.btNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onUserNote(holder.moment.user);
                    }
                });
            }

            // btVideoCall becomes a modify button for the author and calls
            // onMomentEdit, while others get onUserVideoCall.
            holder.btVideoCall.setVisibility(View.VISIBLE);
            if (applicationContext.myInfo.userId == holder.moment.user.userId) {
                holder.btVideoCall.setImageResource(R.drawable.ic_modify);
                holder.btVideoCall.setBackgroundResource(R.drawable.round_button_selector_gray_border);
                holder.btVideoCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onMomentEdit(holder.moment);
                    }
                });
            } else {
                holder.btVideoCall.setImageResource(R.drawable.ic_video);
                holder.btVideoCall.setBackgroundResource(R.drawable.round_button_selector_green_border);
                holder.btVideoCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onUserVideoCall(holder.moment.user);
                    }
                });
            }

            // The author cannot add themselves as a friend, so the button is hidden but keeps its
            // space.
            if (applicationContext.myInfo.userId == holder.moment.user.userId) {
                holder.btAddFriend.setVisibility(View.INVISIBLE);
            } else {
                holder.btAddFriend.setVisibility(View.VISIBLE);
                // The icon reflects the friend list at bind time and is refreshed after each tap
                // below.
                holder.btAddFriend.setImageResource(applicationContext.sessionManager.isFriend(holder.moment.user) ? R.drawable.ic_add_on : R.drawable.ic_add);
                holder.btAddFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Friend status is checked again at tap time, so each tap toggles from the
                        // current state. A friend is removed; anyone else is first saved as a user
                        // and then inserted as a friend.
                        if (applicationContext.sessionManager.isFriend(holder.moment.user)) {
                            applicationContext.sessionManager.deleteFriend(holder.moment.user);
                            Toast.makeText(context, R.string.dialog_profile_03, Toast.LENGTH_SHORT).show();
                        } else {
                            applicationContext.sessionManager.saveUser(holder.moment.user);
                            applicationContext.sessionManager.insertFriend(holder.moment.user, true);
                            Toast.makeText(context, R.string.dialog_profile_04, Toast.LENGTH_SHORT).show();
                        }
                        // The icon is set from a fresh isFriend query rather than by flipping it,
                        // so it matches what the session manager now holds.
                        holder.btAddFriend.setImageResource(applicationContext.sessionManager.isFriend(holder.moment.user) ? R.drawable.ic_add_on : R.drawable.ic_add);
                    }
                });
            }

            // Every post that is not hidden can be reported, the author's own included.
            holder.btReport.setVisibility(View.VISIBLE);
            holder.btReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onUserReport(holder.moment.user);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns the current size of the shared list.
        return moments.size();
    }

    /**
     * Holds one row's views and the post last bound to it. ButterKnife.bind fills the view fields
     * in the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The same view as the base class's itemView, kept as a final public field.
         */
        public final View itemView;

        /**
         * The id is spelled ivMoementIcon to match the layout resource.
         */
        @BindView(R.id.ivMoementIcon)
        public ImageView ivMomentIcon;

        @BindView(R.id.ivUserIcon)
        public ImageView ivUserIcon;

        @BindView(R.id.tvImageCount)
        public TextView tvImageCount;

        @BindView(R.id.tvTitle)
        public TextView tvTitle;

        @BindView(R.id.tvNickname)
        public TextView tvNickname;

        @BindView(R.id.tvDate)
        public TextView tvDate;

        @BindView(R.id.llLike)
        public LinearLayout llLike;

        @BindView(R.id.llReply)
        public LinearLayout llReply;

        @BindView(R.id.tvLikes)
        public TextView tvLikes;

        @BindView(R.id.tvReplies)
        public TextView tvReplies;

        @BindView(R.id.btNote)
        public ImageButton btNote;

        @BindView(R.id.btVideoCall)
        public ImageButton btVideoCall;

        @BindView(R.id.btAddFriend)
        public ImageButton btAddFriend;

        @BindView(R.id.btReport)
        public ImageButton btReport;

        /**
         * Set by onBindViewHolder before any handler of this row can fire. It stays null until the
         * first bind.
         */
        public MomentInfo moment;

        public ViewHolder(View view) {
            super(view);
            // Must run before any field is read. It throws if a required id is missing from the
            // inflated row.
            ButterKnife.bind(this, view);
            itemView = view;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
