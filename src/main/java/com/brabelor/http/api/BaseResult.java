package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

/** Envelope of every ad server answer. */
public class BaseResult {
    @SerializedName("result")
    private boolean result;
    @SerializedName("result_code")
    private int resultCode;
    @SerializedName("result_mesg")
    private String resultMesg;
    /** Above 0 when resultMesg may be shown to the user. */
    @SerializedName("result_open")
    private int resultOpen;

    public boolean getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMesg() {
        return resultMesg;
    }

    public int getResultOpen() {
        return resultOpen;
    }
}
