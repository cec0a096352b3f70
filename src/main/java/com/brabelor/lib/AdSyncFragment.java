/*
 * A support-library fragment shows a server-supplied ad list in a RecyclerView and opens an ad's
 * detail page when an item is picked. On first resume, checkPackages fetches a list of package
 * names, reports which are installed as a string of digits, and then calls reload to fetch ads.
 * Later resumes only call reload. The adapter calls back through HolderInterface: setCpi reports
 * the pick, checkAgeLimitAndStartDetail may ask for confirmation, and startDetailWeb launches
 * FreePangPang with the fragment's arguments as extras. Every server call is an asynchronous
 * Retrofit enqueue, so results arrive in callbacks after the triggering lifecycle method has
 * returned.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brabelor.R;
import com.brabelor.http.HttpManager;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.AdSyncApiService;
import com.brabelor.http.api.BaseResult;
import com.brabelor.http.api.ResAdList;
import com.brabelor.http.api.ResGetPackages;
import com.brabelor.http.util.DialogUtil;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements HolderInterface so the ad adapter can hand item clicks back to setCpi and
 * startDetailWeb.
 */
public class AdSyncFragment extends Fragment implements HolderInterface{
    // Argument keys

    private static final String ARG_AD_ID = "ad_id";
    private static final String ARG_PARTNER_ID = "partner_id";
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_DEVICE_ID = "device_id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEST = "test";
    private static final String ARG_PUB_IDX = "pub_idx";
    private static final String ARG_CUST_ID = "cust_id";

    /**
     * Copied from the arguments bundle in onCreate. They are null if the fragment was created
     * without arguments.
     */
    private String mAdId;
    private String mPartnerId;
    private String mUid;
    private String mDevId;
    /**
     * Encrypted device id from AES_Util. It stays null if encryption throws.
     */
    private String mDkey;
    private boolean mTest;
    private String mTitle;
    private String mPubIdx;
    private String mCustomerId;
    /**
     * Six-digit hex RGB taken from the title_bar_color meta-data. It stays null when that entry is
     * missing or zero, and then a null title_color extra is passed on.
     */
    private String mTitleColor;

    private RecyclerView mRvAdList;

    /**
     * True only until the first onResume, which chooses the package check over a plain reload.
     */
    private boolean mIsStart = true;

    /**
     * Created by the first successful reload and reused on later reloads.
     */
    private AdAdapter mAdAdapter;
    private OnFragmentInteractionListener mListener;

    /**
     * Creates a new instance of this fragment with the given parameters.
     */
    public static AdSyncFragment newInstance(String adId, String partnerId,
                                             String userId, String pubIdx, String devId, String title, String customerId, boolean test) {
        // Values go into the arguments bundle rather than fields, so onCreate can read them back
        // when the system recreates the fragment.
        AdSyncFragment fragment = new AdSyncFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AD_ID, adId);
        args.putString(ARG_PARTNER_ID, partnerId);
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_PUB_IDX, pubIdx);
        args.putString(ARG_DEVICE_ID, devId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CUST_ID, customerId);
        args.putBoolean(ARG_TEST, test);

        fragment.setArguments(args);
        return fragment;
    }

    public AdSyncFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAdId = getArguments().getString(ARG_AD_ID);
            mPartnerId = getArguments().getString(ARG_PARTNER_ID);
            mUid = getArguments().getString(ARG_USER_ID);

            mPubIdx = getArguments().getString(ARG_PUB_IDX);
            mDevId = getArguments().getString(ARG_DEVICE_ID);
            mTitle = getArguments().getString(ARG_TITLE);
            mCustomerId = getArguments().getString(ARG_CUST_ID);
            mTest = getArguments().getBoolean(ARG_TEST);

            // The ad id stored in default preferences under pref_key_adver_id must match the one
            // passed in. If it differs, the user is told and the fragment is removed.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String prevAdId = sp.getString("pref_key_adver_id", "");
            if(!prevAdId.equals(mAdId)) {
                Toast.makeText(getActivity(), "속성변경으로 광고가 종료됩니다", Toast.LENGTH_LONG).show();
                finish();
            }

            try {
                // On failure the exception is only printed, and setup continues with mDkey left
                // null.
                mDkey = AES_Util.encrypt(mDevId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Resets the shared flag each time a fragment is created with arguments.
            BrabelorSession.setIsStartedAdList(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.as2_sdk_fragment_ad_list, container, false);

        mRvAdList = view.findViewById(R.id.as2_sdk_ad_list);
        mRvAdList.setLayoutManager(new LinearLayoutManager(getActivity()));

        int titleBarColor = 0;
        try {
            // Reads the host app's manifest meta-data. getInt returns 0 when the key is absent, so
            // 0 means no colour was configured.
            Bundle metaData = getActivity().getPackageManager().getApplicationInfo(
                    getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) titleBarColor = metaData.getInt("title_bar_color");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(titleBarColor != 0) {
            // Masking drops the alpha byte before formatting. For example, 0xFF3366CC becomes
            // 3366CC.
            mTitleColor = String.format("%06X", 0xFFFFFF & titleBarColor);
        }

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume does the install check, which itself ends in reload. Later resumes,
        // such as coming back from the detail activity, fetch the list directly.
        if(mIsStart) {
            checkPackages("61");
            mIsStart = false;
        } else {
            reload();
        }

    }

    /*
     * Removes this fragment
     */
    private void finish(){
        // Uses the host activity's fragment manager; a fragment the user already left has nothing
        // to remove.
        if (this.getActivity() == null) return;
        this.getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    private void reload() {
        // Loads ads, banners, completed ads, saved points and the point name for this partner,
        // user and publisher.
        Call<ResAdList> call = HttpManager.getInstance().getApiService().getAdList(mPartnerId, mUid, mPubIdx);

        call.enqueue(new Callback<ResAdList>() {
            @Override
            public void onResponse(Call<ResAdList> call, Response<ResAdList> response) {
                ResAdList res = response.body();

                // A missing body, such as an HTTP error, only logs the status code. A body with a
                // false result also shows the server's error toast, and the current list stays as
                // it is.
                if(res == null || !res.getResult()) {
                    LogUtil.e("Get AdList API Error : " + (res == null ? response.code() : res.getResultMesg()));
                    if (res != null) Utils.showErrorToast(getActivity(), res);

                    return;
                }

                // The first success builds and attaches the adapter. Later ones replace its data
                // and redraw the whole list.
                if(mAdAdapter == null) {
                    mAdAdapter = new AdAdapter(getActivity(), res.getAdList(), res.getBannerList(), res.getCompleteList(), res.getSavePoint(), res.getPointName());
                    mRvAdList.setAdapter(mAdAdapter);
                } else {
                    mAdAdapter.setData(res.getAdList(), res.getBannerList(), res.getCompleteList(), res.getSavePoint(), res.getPointName());
                    mAdAdapter.notifyDataSetChanged();
                }



                // The holder listener and support URL are set again after each success, so they
                // follow the latest response.
                String csUrl = res.getCsUrl();
                mAdAdapter.setHolderListener(AdSyncFragment.this, csUrl);
            }

            @Override
            public void onFailure(Call<ResAdList> call, Throwable e) {
                LogUtil.e("get AdList API Fail : " + e.getMessage());
                Toast.makeText(getActivity(), R.string.err_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void checkPackages(final String target) {
        // Two calls run in sequence: getPackages returns the names to check, then setPackages
        // uploads the result.
        final AdSyncApiService netService = HttpManager.getInstance().getApiService();

        final Call<ResGetPackages> call = netService.getPackages(mUid, mAdId, target);

        call.enqueue(new Callback<ResGetPackages>() {
            @Override
            public void onResponse(Call<ResGetPackages> call, Response<ResGetPackages> response) {
                ResGetPackages res = response.body();
                // If the package list cannot be fetched, the fragment is removed instead of
                // showing ads.
                if(res == null || !res.getResult()) {
                    LogUtil.e("get packages API Failed : " + (res == null ? response.code() : res.getResultMesg()));

                    if (res != null) Utils.showErrorToast(getActivity(), res);
                    finish();
                    return;
                }

                // The digit string follows the order of the server's list, so the server can match
                // positions to names.
                String pkgResult = checkInstallPackage(res.getData());

                // getPackageNum from the first response is sent back with the result.
                Call<BaseResult> calListInitInstallApps = netService.setPackages(res.getPackageNum(), mUid, mAdId, pkgResult);
                calListInitInstallApps.enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        LogUtil.d("set packages success");

                        // With a non-null target, as passed from onResume, the list is reloaded
                        // whether the upload succeeded or failed. With a null target the fragment
                        // is removed.
                        if(target == null) {
                            finish();
                        } else {
                            reload();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable e) {
                        LogUtil.e("set packages API Failed : " + e.getMessage());
                        if(target == null) {
                            finish();
                        } else {
                            reload();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResGetPackages> call, Throwable e) {
                LogUtil.e("get packages API Failed : " + e.getMessage());
                finish();
            }
        });
    }

    /**
     * Builds one character per requested package: 1 if PackageManager knows it, else 0. For
     * example, [a, b, c] with only b installed gives 010. A null list gives an empty string.
     */
    private String checkInstallPackage(List<String> installPackages) {
        String pkgResult = "";
        if(installPackages == null) {
            return pkgResult;
        }

        PackageManager pm = this.getActivity().getPackageManager();

        boolean isInstalled = false;
        // Each iteration assigns isInstalled in both paths, so no earlier package's result carries
        // over.
        for(String pkgName : installPackages) {
            try {
                pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);

                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstalled = false;
            }

            pkgResult += isInstalled ? "1" : "0";
        }

        return pkgResult;
    }

    @Override
    public void setCpi(final AdItem adItem) {
        // Reports the selected ad with the user, partner, device id and ad id before opening it.
        Call<BaseResult> call = HttpManager.getInstance().getApiService().setCpi(String.valueOf(adItem.getAdNo()), mUid, mPartnerId, mDevId, mAdId);

        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {

                BaseResult res = response.body();
                // A response without a body is routed to onFailure, so it is handled like a
                // network error.
                if (res == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                LogUtil.d("set cpi API Res = " + res.getResult());
                // Both a true result and a code below 3000 are needed to open the ad. For example,
                // code 1000 opens it, while 3001 shows the server's error toast instead.
                if (res.getResult() && res.getResultCode() < 3000) {
                    checkAgeLimitAndStartDetail(adItem);
                } else {
                    LogUtil.e("Set CPI API Failed : " + res.getResultMesg());
                    Utils.showErrorToast(getActivity(), res);
                }

            }

            // A network failure, or an HTTP error with no body, still opens the ad's detail page.
            @Override
            public void onFailure(Call<BaseResult> call, Throwable e) {
                LogUtil.e("set cpi API Failed : " + e.getMessage());
                checkAgeLimitAndStartDetail(adItem);
            }
        });
    }

    private void checkAgeLimitAndStartDetail(final AdItem adItem) {
        // A positive age limit shows the ad's alert text in a confirm dialog. Only that dialog's
        // confirm listener opens the detail page.
        if(adItem.getAgeLimit() > 0) {
            DialogUtil.getInsance(this.getActivity()).showMessageConfirm(adItem.getAlertMsg(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDetailWeb(adItem.getDetailUrl(), adItem.getAdNo());
                }
            }, null);
        } else {
            startDetailWeb(adItem.getDetailUrl(), adItem.getAdNo());
        }
    }

    @Override
    public void startDetailWeb(String url, int adNo) {
        // Passes the detail URL, ad number and the fragment's stored arguments to the detail
        // activity. The extra keys here are the ones that activity has to read.
        Intent intent = new Intent(getActivity(), FreePangPang.class);
        intent.putExtra("com.brabelor.det_url", url);
        intent.putExtra("com.brabelor.cust_id", mCustomerId);
        intent.putExtra("com.brabelor.pub_idx", mPubIdx);
        intent.putExtra("com.brabelor.uid_num", mUid);
        intent.putExtra("com.brabelor.title", mTitle);
        intent.putExtra("com.brabelor.ad_no", adNo);
        intent.putExtra("com.brabelor.title_color", mTitleColor);
        intent.putExtra("com.brabelor.test", mTest);

        startActivity(intent);
    }

    /**
     * Interaction callback for activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
