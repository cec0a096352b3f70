/*
 * Wires the views of one item_moment row into a MomentRecyclerViewAdapter.ViewHolder and later
 * clears them again. ButterKnife.bind in the holder's constructor finds this class by the holder's
 * binary name plus _ViewBinding. The constructor then looks up each id under the row view and
 * casts it to the field's type. unbind nulls every field and may run only once per instance.
 */
package com.ixlefen.meeting.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class MomentRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being filled. unbind sets it to null, which is how a second unbind is detected.
     */
    private MomentRecyclerViewAdapter.ViewHolder target;

    public MomentRecyclerViewAdapter$ViewHolder_ViewBinding(MomentRecyclerViewAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the field when the id is
        // absent from the row or the view has another type. A layout change therefore fails when
        // the holder is created, not when a row is bound. The id spelling ivMoementIcon must match
        // both the layout and the holder's @BindView.
        target.ivMomentIcon = Utils.findRequiredViewAsType(source, R.id.ivMoementIcon, "field 'ivMomentIcon'", ImageView.class);
        target.ivUserIcon = Utils.findRequiredViewAsType(source, R.id.ivUserIcon, "field 'ivUserIcon'", ImageView.class);
        target.tvImageCount = Utils.findRequiredViewAsType(source, R.id.tvImageCount, "field 'tvImageCount'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tvNickname, "field 'tvNickname'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
        target.llLike = Utils.findRequiredViewAsType(source, R.id.llLike, "field 'llLike'", LinearLayout.class);
        target.llReply = Utils.findRequiredViewAsType(source, R.id.llReply, "field 'llReply'", LinearLayout.class);
        target.tvLikes = Utils.findRequiredViewAsType(source, R.id.tvLikes, "field 'tvLikes'", TextView.class);
        target.tvReplies = Utils.findRequiredViewAsType(source, R.id.tvReplies, "field 'tvReplies'", TextView.class);
        target.btNote = Utils.findRequiredViewAsType(source, R.id.btNote, "field 'btNote'", ImageButton.class);
        target.btVideoCall = Utils.findRequiredViewAsType(source, R.id.btVideoCall, "field 'btVideoCall'", ImageButton.class);
        target.btAddFriend = Utils.findRequiredViewAsType(source, R.id.btAddFriend, "field 'btAddFriend'", ImageButton.class);
        target.btReport = Utils.findRequiredViewAsType(source, R.id.btReport, "field 'btReport'", ImageButton.class);
    }

    @Override
    public void unbind() {
        MomentRecyclerViewAdapter.ViewHolder target = this.target;
        // A second call fails fast instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the field resets, so this binding counts as used even
        // while the resets below run.
        this.target = null;

        target.ivMomentIcon = null;
        target.ivUserIcon = null;
        target.tvImageCount = null;
        target.tvTitle = null;
        target.tvNickname = null;
        target.tvDate = null;
        target.llLike = null;
        target.llReply = null;
        target.tvLikes = null;
        target.tvReplies = null;
        target.btNote = null;
        target.btVideoCall = null;
        target.btAddFriend = null;
        target.btReport = null;
    }
}
