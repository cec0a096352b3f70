/*
 * Shows the ad list screen. It styles the toolbar from the app's manifest meta-data, fills a
 * RecyclerView from the ad-list API, and sends item taps through a CPI report and an optional age
 * confirmation before opening the detail activity. The first onResume reports which server-listed
 * packages are installed and then loads the list; each later onResume loads the list directly.
 * Back and both close icons also send that package report, and the activity finishes from its
 * callback. The Intent extras read in onCreate (partner number, uid, pub index, advertising id) go
 * into every request.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
 * The adapter gets this activity as its listener in reload, and setCpi and startDetailWeb are this
 * class's implementations of HolderInterface.
 */
public class AdSyncList extends Activity implements HolderInterface {

    private static final String BASE_URL = "base_url";
    private RecyclerView mRvAdList;
    private String mPartnerId;
    private String mUid;
    private String mCsUrl;
    private String mDkey;
    private String mPubIdx;
    private AdAdapter mAdAdapter;
    /**
     * True only until the first onResume, which uses it to run the package report once instead of
     * a plain reload.
     */
    private boolean mIsStart = true;
    /**
     * Advertising id from the launch Intent. It is also sent with the CPI and package requests.
     */
    private String mAdId;
    private RelativeLayout mRootView;
    /**
     * Toolbar color as six uppercase hex digits without alpha. It stays null when title_bar_color
     * is absent or 0, and is forwarded to the detail screen.
     */
    private String mTitleColor;
    private int mVunglePoint;
    private int mAdNo;
    private boolean mIsVideoView = false;

    /**
     * Back skips the default finish. checkPackages(null) finishes the activity from its network
     * callback, whether the report succeeds or fails.
     */
    public void onBackPressed() {
        checkPackages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance, for example after a configuration change, is marked to close
        // instead of restoring its state.
        if(savedInstanceState != null) {
            this.finish();
        }

        setContentView(R.layout.as2_sdk_ad_list);

        mRootView = findViewById(R.id.root_layout);
        initLayout();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        mAdId = getIntent().getStringExtra("com.brabelor.advertising_id");
        String prevAdId = pref.getString("pref_key_adver_id", "");

        // The advertising id passed in must equal the one stored under pref_key_adver_id,
        // otherwise a toast is shown and the screen closes. A null extra never equals the stored
        // string, so it also closes the screen.
        if(!prevAdId.equals(mAdId)) {
            Toast.makeText(this, "속성변경으로 광고가 종료됩니다", Toast.LENGTH_LONG).show();
            this.finish();
        }
        mPartnerId = getIntent().getStringExtra("com.brabelor.partner_no");
        mUid = getIntent().getStringExtra("com.brabelor.uid_num");
        mPubIdx = getIntent().getStringExtra("com.brabelor.pub_idx");

        String devId = getIntent().getStringExtra("com.brabelor.device_id");

        // An encryption error is only printed, which leaves mDkey null.
        try {
            mDkey = AES_Util.encrypt(devId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BrabelorSession.setIsStartedAdList(false);
    }

    @Override
    protected void onDestroy() {

        // reload checks this field for null and looks the view up again, so clearing it here does
        // not break a late list callback.
        mRvAdList  = null;
        BrabelorSession.destroy();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume passes a non-null afterAction, so the list loads only from the package
        // report's callback. Every later resume, for example on return from the detail screen,
        // refreshes the list directly.
        if(mIsStart) {
            checkPackages("61");
            mIsStart = false;
        } else {
            reload();
        }

    }

    /**
     * Each meta-data value left at 0 keeps the layout's default. The close icon on the chosen side
     * is then sized, given margins and wired to the same exit path as back.
     */
    private void initLayout() {

        Toolbar toolbar = findViewById(R.id.a2_sdk_toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.as2_sdk_title);
        Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        tvTitle.setTypeface(tf);

        String title = getIntent().getStringExtra("com.brabelor.title");
        tvTitle.setText(title);

        mRvAdList = findViewById(R.id.as2_sdk_ad_list);
        mRvAdList.setLayoutManager(new LinearLayoutManager(this));

        int color = 0;
        int titleColor = 0;
        int titleSize = 0;
        String titleClosePos = "R";
        int titleCloseMargin = 0;
        int titleHeight = 0;
        int titleCloseW = 0;
        int titleCloseH = 0;
        float closeRatio = 1;
        ImageView ivClose = findViewById(R.id.as2_sdk_close);
        ImageView ivCloseL = findViewById(R.id.as2_sdk_close_l);

        // 값을 문자열로 읽어오려면 metaData.getString
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Without meta-data an empty Bundle is used, so every getInt below returns 0 and
            // getString returns null.
            Bundle metaData = ai.metaData != null ? ai.metaData : new Bundle();
            color = metaData.getInt("title_bar_color");
            titleColor = metaData.getInt("title_color");
            titleSize = metaData.getInt("title_size");
            titleClosePos = metaData.getString("title_close_pos");
            titleCloseMargin = metaData.getInt("title_close_margin");
            titleCloseW = metaData.getInt("title_close_width");
            titleCloseH = metaData.getInt("title_close_height");
            titleHeight = metaData.getInt("title_height");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(color != 0)  {
            toolbar.setBackgroundColor(color);
            // Masking drops the alpha byte: 0xFF3366CC & 0xFFFFFF is 0x3366CC, which formats as
            // "3366CC".
            mTitleColor = String.format("%06X", (0xFFFFFF & color));
        }

        if(titleColor != 0) {
            tvTitle.setTextColor(titleColor);
        }

        if(titleSize != 0) {
            // The size is read as dp, not as sp or px.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        }



        // Only "L" moves the close icon left. The right icon is hidden with INVISIBLE, so its
        // space is kept, and ivClose is repointed so the margin and sizing below apply to the
        // visible icon. A null value keeps the right side.
        if(titleClosePos != null && titleClosePos.equals("L")) {
            ivClose.setVisibility(View.INVISIBLE);
            ivCloseL.setVisibility(View.VISIBLE);
            ivClose = ivCloseL;
        }

        // A custom close image from the session replaces the icon, and its width/height ratio
        // drives the sizing below; for example, a 120x60 bitmap gives closeRatio 2. The resource
        // must be a BitmapDrawable or the cast throws.
        if(BrabelorSession.mCloseBtnId > 0) {
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(BrabelorSession.mCloseBtnId);
            int w = bd.getBitmap().getWidth();
            int h = bd.getBitmap().getHeight();
            closeRatio = (float) w / h;
            ivClose.setImageResource(BrabelorSession.mCloseBtnId);
        }

        // The cast needs the icon's parent to be the Toolbar. The same margin is applied to both
        // the left and right sides.
        Toolbar.LayoutParams lp = (Toolbar.LayoutParams)ivClose.getLayoutParams();
        if(titleCloseMargin != 0) {
            int closeMargin = Utils.dpToPx(titleCloseMargin);
            lp.setMargins(closeMargin, 0, closeMargin, 0);
            ivClose.setLayoutParams(lp);
        }

        if(titleHeight != 0) {
            int height = Utils.dpToPx(titleHeight);
            toolbar.getLayoutParams().height = height;
            toolbar.requestLayout();
        }

        // The larger configured side is kept and the other is derived from closeRatio. Width 40,
        // height 0 and ratio 2 give height 20. Equal values take the else branch, so 30 and 30
        // with ratio 2 give width 60. Without a custom image the ratio stays 1, and the icon
        // becomes square.
        if(titleCloseW != 0 || titleCloseH != 0) {
            if(titleCloseW > titleCloseH) {
                titleCloseH = (int) (titleCloseW / closeRatio);
            } else {
                titleCloseW = (int) (titleCloseH * closeRatio);
            }
            ivClose.getLayoutParams().width = Utils.dpToPx(titleCloseW);
            ivClose.getLayoutParams().height = Utils.dpToPx(titleCloseH);
        }



        // Both icons get a listener because either one may be the visible icon. A tap reports
        // packages and then finishes, the same as back.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPackages(null);
            }
        });

        ivCloseL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPackages(null);
            }
        });
    }



    /**
     * Reports the tapped ad for CPI and then goes on to the detail page. A transport failure or an
     * empty body still goes on. A rejection from the server only shows an error toast and opens
     * nothing.
     */
    @Override
    public void setCpi(final AdItem adItem) {

        String adNo = String.valueOf(adItem.getAdNo());
        String deviceId = getIntent().getStringExtra("com.brabelor.device_id");

        Call<BaseResult> call = HttpManager.getInstance().getApiService().setCpi(adNo, mUid, mPartnerId, deviceId, mAdId);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                BaseResult baseResult = response.body();
                if (baseResult == null) {
                    // A response without a body, for example a non-2xx status, is routed to
                    // onFailure, so the user still reaches the detail page.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                LogUtil.d("set cpi API Res = " + baseResult.getResult());

                // A success flag is not enough: a result code of 3000 or above also counts as a
                // rejection.
                if(!baseResult.getResult() || baseResult.getResultCode() >= 3000) {
                    LogUtil.e("Set CPI API Failed : " + baseResult.getResultMesg());
                    Utils.showErrorToast(AdSyncList.this, baseResult);
                } else {
                    checkAgeLimitAndStartDetail(adItem);
                }
            }
            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                LogUtil.e("set cpi API Failed : " + t.getMessage());
                checkAgeLimitAndStartDetail(adItem);
            }
        });
    }

    /**
     * An ad with a positive age limit first shows its alert message in a confirm dialog. Only the
     * confirm listener opens the page; the other button gets no listener here.
     */
    private void checkAgeLimitAndStartDetail(final AdItem adItem) {
        if(adItem.getAgeLimit() > 0) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDetailWeb(adItem.getDetailUrl(), adItem.getAdNo());
                }
            };
            String alertMsg = adItem.getAlertMsg();
            DialogUtil.getInsance(AdSyncList.this).showMessageConfirm(alertMsg, listener, null);
        } else {
            startDetailWeb(adItem.getDetailUrl(), adItem.getAdNo());
        }
    }

    /**
     * With neither Wi-Fi nor mobile data, the whole list screen finishes instead of just skipping
     * the page.
     */
    @Override
    public void startDetailWeb(String detailUrl, int adNo) {

        if(!isConnectedNetwork()){
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        Intent i = new Intent(this, FreePangPang.class);
        i.putExtra("com.brabelor.det_url", detailUrl);
        // The customer id, title and test flag are copied from this screen's own launch Intent,
        // not from the ad item.
        i.putExtra("com.brabelor.cust_id", getIntent().getStringExtra("com.brabelor.cust_id"));
        i.putExtra("com.brabelor.pub_idx", mPubIdx);
        i.putExtra("com.brabelor.uid_num", mUid);
        i.putExtra("com.brabelor.title", getIntent().getStringExtra("com.brabelor.title"));
        i.putExtra("com.brabelor.ad_no", adNo);
        // This may be null when no toolbar color was configured.
        i.putExtra("com.brabelor.title_color", mTitleColor);

        i.putExtra("com.brabelor.test", getIntent().getBooleanExtra("com.brabelor.test", false));

        startActivity(i);
    }

    /**
     * Returns true only when the active network's type is Wi-Fi or mobile. No active network, or
     * any other type such as Ethernet, gives false.
     */
    private boolean isConnectedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        boolean conditionWifi = (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
        boolean conditionMobile = (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE);

        if (conditionWifi || conditionMobile) {
            return true;
        }
        return false;
    }

    /**
     * Runs a two-step report: first fetch the package names to probe, then send back a mask of
     * which ones are installed. A null afterAction means the caller is leaving, so the second step
     * finishes the activity on success or failure. A non-null afterAction reloads the list
     * instead. Any failure of the first step finishes the activity, whatever afterAction is.
     */
    private void checkPackages(final String afterAction) {
        final AdSyncApiService apiService = HttpManager.getInstance().getApiService();
        apiService.getPackages(mUid, mAdId, afterAction).enqueue(new Callback<ResGetPackages>() {
            @Override
            public void onResponse(Call<ResGetPackages> call, Response<ResGetPackages> response) {
                ResGetPackages resGetPackages = response.body();
                boolean isSuccess = resGetPackages != null && resGetPackages.getResult();
                if(!isSuccess){
                    // The log carries the HTTP code when there is no body and the server message
                    // otherwise. The error toast appears only when a body exists.
                    LogUtil.e("get packages API Failed : " + (resGetPackages == null ? response.code() : resGetPackages.getResultMesg()));
                    if (resGetPackages != null) Utils.showErrorToast(AdSyncList.this, resGetPackages);
                    AdSyncList.this.finish();
                    return;
                }
                List<String> packages = resGetPackages.getData();
                String packageCodes = checkInstallPackage(packages);

                // The package number from the first response is sent together with the mask.
                apiService.setPackages(resGetPackages.getPackageNum(), mUid, mAdId, packageCodes).enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        LogUtil.d("set packages success");
                        if(afterAction == null) {
                            finish();
                        } else {
                            reload();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        LogUtil.e("set packages API Failed : " + t.getMessage());
                        if(afterAction == null) {
                            finish();
                        } else {
                            reload();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResGetPackages> call, Throwable t) {
                LogUtil.e("get packages API Failed : " + t.getMessage());
                AdSyncList.this.finish();
            }
        });
    }

    /**
     * Builds one character per listed package, in list order: '1' if the package manager finds it
     * and '0' if not. For [a, b, c] with only b installed the result is "010". A null or empty
     * list gives "".
     */
    private String checkInstallPackage(List<String> packages){
        String mask = "";

        if(packages == null) {
            return "";
        }

        PackageManager pm = this.getPackageManager();
        for(String packageName : packages){
            try{
                // Only whether this lookup throws matters; the returned info is discarded.
                pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
                mask += "1";
            }catch (PackageManager.NameNotFoundException e){
                mask += "0";
            }
        }
        return mask;
    }

    /**
     * On the first success it builds the adapter; after that it swaps the new data into the
     * existing adapter and notifies it. A failure body or a transport error only shows a toast and
     * keeps the current list.
     */
    private void reload() {
        if (!isConnectedNetwork()) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        AdSyncApiService service = HttpManager.getInstance().getApiService();
        Call<ResAdList> call = service.getAdList(mPartnerId, mUid, mPubIdx);
        call.enqueue(new Callback<ResAdList>() {
            @Override
            public void onResponse(Call<ResAdList> call, Response<ResAdList> response) {
                ResAdList resAdList = response.body();
                boolean isSuccess = resAdList != null && resAdList.getResult();
                if(isSuccess){
                    // onDestroy sets this field to null, so it is looked up again here.
                    if(mRvAdList == null ) {
                        mRvAdList = findViewById(R.id.as2_sdk_ad_list);
                    }

                    if(mAdAdapter == null) {
                        mAdAdapter = new AdAdapter(AdSyncList.this,
                                resAdList.getAdList(), resAdList.getBannerList(), resAdList.getCompleteList(), resAdList.getSavePoint(), resAdList.getPointName());
                        mRvAdList.setAdapter(mAdAdapter);
                    }
                    else {
                        mAdAdapter.setData(resAdList.getAdList(), resAdList.getBannerList(), resAdList.getCompleteList(), resAdList.getSavePoint(), resAdList.getPointName());
                        mAdAdapter.notifyDataSetChanged();
                    }


                    // The listener and the CS URL are set again on every successful load, also
                    // when the adapter is reused.
                    mCsUrl = resAdList.getCsUrl();
                    mAdAdapter.setHolderListener(AdSyncList.this, mCsUrl);

                }
                else {
                    LogUtil.e("Get AdList API Error : " + (resAdList == null ? response.code() : resAdList.getResultMesg()));
                    if (resAdList != null) Utils.showErrorToast(AdSyncList.this, resAdList);
                }
            }

            @Override
            public void onFailure(Call<ResAdList> call, Throwable t) {
                LogUtil.e("get AdList API Fail : " + t.getMessage());
                Toast.makeText(AdSyncList.this, R.string.err_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
