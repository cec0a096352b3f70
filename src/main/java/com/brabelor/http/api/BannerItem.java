package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

public class BannerItem {
    /** Position of the banner in the list (1 = right under the header). */
    @SerializedName("seq")
    private int seq;
    @SerializedName("thumb_img")
    private String thumbImg;
    /** Image shown once the banner is pressed. */
    @SerializedName("thumb_img_on")
    private String thumbImgOn;
    @SerializedName("ad_url")
    private String adUrl;
    /** 38 for a Vungle banner, which has no URL. */
    @SerializedName("ad_type")
    private int adType;

    public int getSeq() {
        return seq;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public String getThumbImgOn() {
        return thumbImgOn;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public int getAdType() {
        return adType;
    }
}
