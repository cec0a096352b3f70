/*
 * Supplies country rows with a flag and a name for both the closed spinner and its dropdown,
 * sharing one recycled layout through getItemView. The list passed in only fixes the row count.
 * Row text and flags come from the country_name and country_code resource arrays, and row 0 is
 * reserved for the world-wide entry.
 */
package com.ixlefen.meeting.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlefen.v02.R;

import java.util.List;

public class CountryArrayAdapter extends ArrayAdapter<String> {

    private Context context;
    private String[] countryNames;
    private String[] countryCodes;

    public CountryArrayAdapter(Context mContext, int mResource, List<String> mObjects) {
        super(mContext, mResource, mObjects);

        context = mContext;
        // Both arrays are read once and indexed together, so entry i of each describes the same
        // country.
        countryNames = context.getResources().getStringArray(R.array.country_name);
        countryCodes = context.getResources().getStringArray(R.array.country_code);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        // A recycled row already carries its holder in its tag, so view lookups happen only once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_country_spinner_dropdown_item, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        holder.bind(position);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    class ItemViewHolder {
        @BindView(R.id.ivFlag)
        public ImageView ivFlag;
        @BindView(R.id.tvName)
        public TextView tvName;

        public ItemViewHolder(View rootView) {
            ButterKnife.bind(this, rootView);
        }

        void bind(int position) {
            // Rows from 1 onward are shifted by one into the arrays: position 3 reads
            // countryCodes[2] and countryNames[2]. A position beyond the array length plus one
            // would throw.
            if (position == 0) {
                ivFlag.setImageResource(R.drawable.world);
                tvName.setText(context.getString(R.string.world_wide));
            } else {
                try {
                    // The country code is looked up as a drawable name in this package; a failed
                    // lookup is logged, and the name is still set.
                    ivFlag.setImageResource(context.getResources().getIdentifier(countryCodes[position - 1], "drawable", context.getPackageName()));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                tvName.setText(countryNames[position - 1]);
            }
        }
    }

}
