package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

public class AdItem {
    @SerializedName("ad_no")
    private int adNo;
    @SerializedName("ad_subject")
    private String adSubject;
    /** Button text, e.g. "설치하기". */
    @SerializedName("ad_action")
    private String adAction;
    /** "I" for an install ad. */
    @SerializedName("ad_action_type")
    private String adActionType;
    /** 0: open, 10: the install must be registered (setCpi) first. */
    @SerializedName("click_code")
    private int clickCode;
    /** "#rrggbb" of the button and the points. */
    @SerializedName("color")
    private String color;
    /** Points as shown, e.g. "1,200". */
    @SerializedName("front_point")
    private String frontPoint;
    @SerializedName("thumb_img")
    private String thumbImg;
    @SerializedName("detail_url")
    private String detailUrl;
    /** Above 0 when alertMsg must be confirmed before the detail opens. */
    @SerializedName("age_limit")
    private int ageLimit;
    @SerializedName("alert_msg")
    private String alertMsg;

    public int getAdNo() {
        return adNo;
    }

    public String getAdSubject() {
        return adSubject;
    }

    public String getAdAction() {
        return adAction;
    }

    public String getAdActionType() {
        return adActionType;
    }

    public int getClickCode() {
        return clickCode;
    }

    public String getColor() {
        return color;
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

    public int getAgeLimit() {
        return ageLimit;
    }

    public String getAlertMsg() {
        return alertMsg;
    }
}
