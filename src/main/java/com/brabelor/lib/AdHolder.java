/*
 * Binds one ad row, loading the thumbnail with Picasso, filling title, action label, point amount
 * and point name, and showing a "new" or "not applied" marker chosen by the ad's click code. The
 * last bound AdItem is kept so a click can route it through HolderInterface: setCpi for click code
 * 10 with action type "I", otherwise the detail page after an optional age confirmation. AdAdapter
 * sets the listener when it creates the holder and calls bindAd on every bind.
 */
package com.brabelor.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.util.DialogUtil;
import com.squareup.picasso.Picasso;

public class AdHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView mIvThumb;
    private ImageView mIvIconNew;
    private TextView mTvTitle;
    private TextView mTvAction;
    private TextView mTvPointName;
    private TextView mTvPoint;
    private TextView mTvNotApplied;
    private HolderInterface mListener;
    private AdItem mAdItem;
    private Context mContext;

    public AdHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;
        mIvThumb = itemView.findViewById(R.id.img_thumbnail);
        mIvIconNew = itemView.findViewById(R.id.ic_new);
        mTvNotApplied = itemView.findViewById(R.id.ic_not_applied);
        mTvTitle = itemView.findViewById(R.id.ad_title);
        mTvAction = itemView.findViewById(R.id.ad_action);
        mTvPoint = itemView.findViewById(R.id.ad_point);
        mTvPointName = itemView.findViewById(R.id.ad_point_txt);

        mTvTitle.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        mTvAction.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        mTvPoint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        mTvPointName.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        mTvNotApplied.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        itemView.setOnClickListener(this);
    }

    /**
     * When the age limit is positive the ad's alert message is shown first, and the detail page
     * opens only if the dialog calls the given listener; otherwise it opens at once.
     */
    private void checkAgeLimitAndStartDetail(final AdItem adItem) {
        int age = adItem.getAgeLimit();
        if (age > 0) {
            String alertMsg = adItem.getAlertMsg();
            DialogUtil.getInsance(mContext).showMessageConfirm(alertMsg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListener.startDetailWeb(adItem.getDetailUrl(), adItem.getAdNo());
                }
            }, null);
        } else {
            mListener.startDetailWeb(adItem.getDetailUrl(), adItem.getAdNo());
        }
    }

    /**
     * A null colour falls back to white; any string Color.parseColor cannot read throws
     * IllegalArgumentException. The eight radii are x/y pairs for four corners, in pixels.
     */
    private Drawable getBgDrawable(String colorStr) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        if (colorStr == null) {
            colorStr = "#ffffff";
        }
        gd.setColor(Color.parseColor(colorStr));
        gd.setCornerRadii(new float[]{4, 4, 4, 4, 4, 4, 4, 4});
        return gd;
    }

    public void bindAd(AdItem adItem, int pos, String pointName) {
        mAdItem = adItem;
        Picasso.with(mContext).load(adItem.getThumbImg()).into(mIvThumb);
        mTvTitle.setText(adItem.getAdSubject());
        mTvAction.setText(adItem.getAdAction());
        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTvAction.setBackground(getBgDrawable(adItem.getColor()));
        } else {
            mTvAction.setBackgroundDrawable(getBgDrawable(adItem.getColor()));
        }

        String point = adItem.getFrontPoint();
        // Longer figures get a smaller size: "12,000" (6 characters) uses 21dip, "500" uses 24sp;
        // the dip unit also keeps the smaller size from following the user's font scale.
        if (point.length() > 4) {
            mTvPoint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        } else {
            mTvPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        mTvPoint.setText(point);
        // With a null colour the text colour is left unchanged, so a recycled holder keeps the
        // colour of the ad it showed before.
        if (adItem.getColor() != null) {
            mTvPoint.setTextColor(Color.parseColor(adItem.getColor()));
        }
        mTvPointName.setText(pointName);

        int clickCode = mAdItem.getClickCode();
        switch (clickCode) {
            case 0: {
                // Seen ad numbers are stored as one comma-separated string; wrapping the number in
                // commas keeps ad 4 from matching inside ",45,", so the icon shows unless
                // ",<adNo>," appears.
                String adNoStr = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).getString("key_ad_no", "");
                if (!adNoStr.contains("," + mAdItem.getAdNo() + ",")) {
                    mIvIconNew.setVisibility(View.VISIBLE);
                } else {
                    mIvIconNew.setVisibility(View.GONE);
                }
                mTvNotApplied.setVisibility(View.GONE);
                break;
            }
            // Click code 10 marks the ad as not applied; onClick also treats this code specially.
            case 10: {
                mIvIconNew.setVisibility(View.GONE);
                mTvNotApplied.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                mIvIconNew.setVisibility(View.GONE);
                mTvNotApplied.setVisibility(View.GONE);
            }
        }

        // 0,2,4,6 .. 홀수번째 배경색 처리
        if (pos % 2 == 0) {
            // pos is the ad's index in the ad list, not the adapter position, so stripes alternate
            // by ad and banners between rows do not shift them.
            this.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        } else {
            this.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void onClick(View v) {
        // Only code 10 together with action type "I" goes to setCpi; any other combination opens
        // the detail flow.
        if (mAdItem.getClickCode() == 10 && mAdItem.getAdActionType().equals("I")) {
            mListener.setCpi(mAdItem);
        } else {
            checkAgeLimitAndStartDetail(mAdItem);
        }
    }

    public void setListener(HolderInterface listener) {
        this.mListener = listener;
    }
}
