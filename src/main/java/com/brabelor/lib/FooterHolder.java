package com.brabelor.lib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brabelor.R;

/** The list's last row: the enquiry guide, which opens the customer service page. */
public class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private HolderInterface mListener;
    private String mCsUrl;

    public FooterHolder(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.guide_enquiry).setOnClickListener(this);
    }

    public void setListener(HolderInterface listener, String csUrl) {
        this.mListener = listener;
        this.mCsUrl = csUrl;
    }

    @Override
    public void onClick(View v) {
        if (mCsUrl != null) {
            mListener.startDetailWeb(mCsUrl, 0);
        }
    }
}
