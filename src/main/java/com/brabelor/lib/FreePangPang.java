package com.brabelor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabelor.R;

/**
 * An ad's page (or the customer service page): the list's title over a WebView of
 * "com.brabelor.det_url", to which the user's uid_num, cust_id and pub_idx are added. Page alerts
 * that start with "app_cmd>" are commands for Utils, as in AdsyncDetail.
 */
public class FreePangPang extends Activity {

    private WebView mWebView;
    private LinearLayout mRootView;
    private Utils utils;

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRootView = new LinearLayout(this);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setBackgroundColor(Color.WHITE);

        TextView tvTitle = new TextView(this);
        tvTitle.setText(getIntent().getStringExtra("com.brabelor.title"));
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvTitle.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        tvTitle.setGravity(Gravity.CENTER);
        String titleColor = getIntent().getStringExtra("com.brabelor.title_color");
        if (titleColor != null) {
            tvTitle.setBackgroundColor(Color.parseColor("#" + titleColor));
        } else {
            tvTitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        mRootView.addView(tvTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(48)));

        mWebView = new WebView(this);
        mRootView.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(mRootView);

        int adNo = getIntent().getIntExtra("com.brabelor.ad_no", 0);
        utils = new Utils(this, getPackageManager(), mWebView);
        utils.setAdNo(String.valueOf(adNo));
        if (adNo > 0) {
            markSeen(adNo);
        }

        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // Only alerts of pages on the ad's own host are app commands.
        final String homeHost = Uri.parse(getIntent().getStringExtra("com.brabelor.det_url")).getHost();
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (homeHost.equals(Uri.parse(url).getHost()) && utils.isAppCommand(message)) {
                    utils.doAlert();
                    result.confirm();
                    return true;
                }
                new AlertDialog.Builder(view.getContext()).setTitle("알림").setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).show();
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        String url = getIntent().getStringExtra("com.brabelor.det_url");
        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendParam(builder, "uid_num", getIntent().getStringExtra("com.brabelor.uid_num"));
        appendParam(builder, "cust_id", getIntent().getStringExtra("com.brabelor.cust_id"));
        appendParam(builder, "pub_idx", getIntent().getStringExtra("com.brabelor.pub_idx"));
        LogUtil.d("detail url = " + builder.build());
        mWebView.loadUrl(builder.build().toString());
    }

    private static void appendParam(Uri.Builder builder, String name, String value) {
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
    }

    /** Adds adNo to default-preference "key_ad_no", so the list no longer marks the ad as new. */
    private void markSeen(int adNo) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String seen = sp.getString("key_ad_no", "");
        if (!seen.contains("," + adNo + ",")) {
            sp.edit().putString("key_ad_no", (seen.isEmpty() ? "," : seen) + adNo + ",").apply();
        }
    }

    @Override
    protected void onDestroy() {
        utils.destroy();
        mRootView.removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }
}
