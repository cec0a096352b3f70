/*
 * Points the country row holder's ivFlag and tvName at the views with those ids inside the row,
 * failing at once if either is missing; unbind clears both fields.
 */
package com.ixlefen.meeting.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlefen.v02.R;

public class CountryArrayAdapter$ItemViewHolder_ViewBinding implements Unbinder {

    private CountryArrayAdapter.ItemViewHolder target;

    public CountryArrayAdapter$ItemViewHolder_ViewBinding(CountryArrayAdapter.ItemViewHolder target, View source) {
        this.target = target;

        target.ivFlag = Utils.findRequiredViewAsType(source, R.id.ivFlag, "field 'ivFlag'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    }

    @Override
    public void unbind() {
        CountryArrayAdapter.ItemViewHolder target = this.target;
        // Unbinding works only once: a second call finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivFlag = null;
        target.tvName = null;
    }

}
