package com.brabelor.http.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResGetPackages extends BaseResult {
    /** Package names whose install state the server wants. */
    @SerializedName("data")
    private List<String> data;
    /** Number of this package list, sent back with the install states. */
    @SerializedName("package_num")
    private int packageNum;

    public List<String> getData() {
        return data;
    }

    public int getPackageNum() {
        return packageNum;
    }
}
