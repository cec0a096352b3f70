/*
 * Binds the list's first row, showing the formatted total point count inside a localized title
 * followed by the point name, with the number drawn in a fixed colour.
 */
package com.brabelor.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.brabelor.R;

public class AdHeaderHolder extends RecyclerView.ViewHolder {
    private static final int START_POINT = 3;
    private TextView mTvTotalPoint;
    private Context mContext;

    public AdHeaderHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;
        mTvTotalPoint = itemView.findViewById(R.id.total_point);
        mTvTotalPoint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        TextView tvTitle = itemView.findViewById(R.id.header_adsync);
        tvTitle.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    }

    public void bindHeader(String point, String pointName) {
        String title = mContext.getString(R.string.title_total_point, point) + pointName;
        SpannableString str = new SpannableString(title);
        // The span assumes the number starts at character 3 of the title and covers point.length()
        // characters, e.g. characters 3 to 8 for "12,345"; a title shorter than that end makes
        // setSpan throw.
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#ca0d16")), START_POINT, START_POINT + point.length(), 0);
        mTvTotalPoint.setText(str);
    }
}
