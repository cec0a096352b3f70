package com.brabelor.http.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Calls of the ad server (CSyncApi.API_HOST). The ad list answers for API_AD_LIST, setCpi for
 * API_PUT_CPI; the package check reports which of the server's packages are installed.
 */
public interface AdSyncApiService {

    @FormUrlEncoded
    @POST("/api_sdk/ad_list.php")
    Call<ResAdList> getAdList(@Field("partner_id") String partnerId, @Field("uid") String uid, @Field("pub_idx") String pubIdx);

    /** target is "61" when the list opens and null when it closes; a null field is not sent. */
    @FormUrlEncoded
    @POST("/api_sdk/get_packages.php")
    Call<ResGetPackages> getPackages(@Field("uid") String uid, @Field("adid") String adId, @Field("target") String target);

    /** packages holds one "1"/"0" per package of getPackages, in its order. */
    @FormUrlEncoded
    @POST("/api_sdk/set_packages.php")
    Call<BaseResult> setPackages(@Field("package_num") int packageNum, @Field("uid") String uid, @Field("adid") String adId, @Field("packages") String packages);

    @FormUrlEncoded
    @POST("/api_sdk/ad_put_cpi.php")
    Call<BaseResult> setCpi(@Field("ad_no") String adNo, @Field("uid") String uid, @Field("partner_id") String partnerId, @Field("device_id") String deviceId, @Field("adid") String adId);
}
