package com.brabelor.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.CompleteItem;
import com.squareup.picasso.Picasso;

/** A row of the completed list; a tap opens the ad's page again. */
public class CompleteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView mIvThumb;
    private TextView mTvTitle;
    private TextView mTvPoint;
    private TextView mTvPointName;
    private HolderInterface mListener;
    private CompleteItem mItem;
    private Context mContext;

    public CompleteHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;
        mIvThumb = itemView.findViewById(R.id.img_thumbnail);
        mTvTitle = itemView.findViewById(R.id.ad_title);
        mTvPoint = itemView.findViewById(R.id.ad_point);
        mTvPointName = itemView.findViewById(R.id.ad_point_txt);

        mTvTitle.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        mTvPoint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        itemView.setOnClickListener(this);
    }

    public void setListener(HolderInterface listener) {
        this.mListener = listener;
    }

    public void bindCompleted(CompleteItem item, String pointName) {
        mItem = item;
        Picasso.with(mContext).load(item.getThumbImg()).into(mIvThumb);
        mTvTitle.setText(item.getAdSubject());
        mTvPoint.setText(item.getFrontPoint());
        mTvPointName.setText(pointName);
    }

    @Override
    public void onClick(View v) {
        mListener.startDetailWeb(mItem.getDetailUrl(), mItem.getAdNo());
    }
}
