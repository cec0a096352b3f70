/*
 * Binds one banner row with two images loaded through Picasso; the "on" image stays hidden until
 * the row is tapped. A tap shows that image and then opens the banner's ad URL with an ACTION_VIEW
 * intent. The one exception is the type 38 banner, which only shows the "on" image and opens
 * nothing.
 */
package com.brabelor.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.brabelor.R;
import com.brabelor.http.api.BannerItem;
import com.squareup.picasso.Picasso;

public class BannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView mOnImage;
    private BannerItem mBannerItem;
    private String mUrl;
    private final int AD_TYPE_VUNGLE = 38;

    private Context mContext;

    public BannerHolder(View view, Context context) {
        super(view);

        mContext = context;
        itemView.setOnClickListener(this);

    }

    /**
     * bindBanner must run before any tap, because onClick reads mOnImage, mBannerItem and mUrl set
     * here. Rebinding a recycled holder hides the "on" image again.
     */
    public void bindBanner(BannerItem bannerItem){
        Picasso.with(mContext).load(bannerItem.getThumbImg()).into((ImageView) itemView.findViewById(R.id.img_banner));
        mOnImage = itemView.findViewById(R.id.img_banner_on);
        Picasso.with(mContext).load(bannerItem.getThumbImgOn()).into(mOnImage);
        mOnImage.setVisibility(View.GONE);

        mUrl = bannerItem.getAdUrl();
        mBannerItem = bannerItem;
    }

    @Override
    public void onClick(View v) {
        mOnImage.setVisibility(View.VISIBLE);

        // Vungle banners have no URL to open
        if(mBannerItem.getAdType() == AD_TYPE_VUNGLE) {
            return;
        }


        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
        mContext.startActivity(i);
    }


}
