/*
 * Fills the six view fields of a VideoNotifyListAdapter.UserViewHolder from an item_video_notify
 * row and later clears them. ButterKnife.bind in the holder's constructor reaches this class by
 * name. Each lookup throws IllegalStateException naming the field when its id is missing or the
 * view has the wrong type.
 */
package com.ixlefen.meeting.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class VideoNotifyListAdapter$UserViewHolder_ViewBinding implements Unbinder {
    private VideoNotifyListAdapter.UserViewHolder target;

    public VideoNotifyListAdapter$UserViewHolder_ViewBinding(VideoNotifyListAdapter.UserViewHolder target, View source) {
        this.target = target;

        target.ivProfileImage = Utils.findRequiredViewAsType(source, R.id.ivProfileImage, "field 'ivProfileImage'", ImageView.class);
        target.ivBusy = Utils.findRequiredViewAsType(source, R.id.ivBusy, "field 'ivBusy'", ImageView.class);
        target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tvNickname, "field 'tvNickname'", TextView.class);
        target.ivOnline = Utils.findRequiredViewAsType(source, R.id.ivOnline, "field 'ivOnline'", ImageView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
        target.tvNewBadge = Utils.findRequiredViewAsType(source, R.id.tvNewBadge, "field 'tvNewBadge'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoNotifyListAdapter.UserViewHolder target = this.target;
        // Unbinding twice fails here. The target reference is dropped before the fields are
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivProfileImage = null;
        target.ivBusy = null;
        target.tvNickname = null;
        target.ivOnline = null;
        target.tvDate = null;
        target.tvNewBadge = null;
    }
}
