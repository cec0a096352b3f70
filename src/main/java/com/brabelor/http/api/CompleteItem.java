package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

/** An ad the user has completed. */
public class CompleteItem {
    @SerializedName("ad_no")
    private int adNo;
    @SerializedName("ad_subject")
    private String adSubject;
    @SerializedName("front_point")
    private String frontPoint;
    @SerializedName("thumb_img")
    private String thumbImg;
    @SerializedName("detail_url")
    private String detailUrl;

    public int getAdNo() {
        return adNo;
    }

    public String getAdSubject() {
        return adSubject;
    }

    public String getFrontPoint() {
        return frontPoint;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
