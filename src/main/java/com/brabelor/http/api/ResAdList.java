package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResAdList extends BaseResult {
    @SerializedName("ad_list")
    private List<AdItem> adList;
    @SerializedName("banner_list")
    private List<BannerItem> bannerList;
    @SerializedName("complete_list")
    private List<CompleteItem> completeList;
    /** Points the user has saved through the offerwall. */
    @SerializedName("save_point")
    private int savePoint;
    @SerializedName("point_name")
    private String pointName;
    /** Customer service page. */
    @SerializedName("cs_url")
    private String csUrl;

    public List<AdItem> getAdList() {
        return adList;
    }

    public List<BannerItem> getBannerList() {
        return bannerList;
    }

    public List<CompleteItem> getCompleteList() {
        return completeList;
    }

    public int getSavePoint() {
        return savePoint;
    }

    public String getPointName() {
        return pointName;
    }

    public String getCsUrl() {
        return csUrl;
    }
}
