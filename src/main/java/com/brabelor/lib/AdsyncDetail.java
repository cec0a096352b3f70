/*
 * Hosts the partner offerwall page in a WebView created in code, with no layout resource. onCreate
 * reads the title bar color from manifest meta-data, builds the entry URL from the launch Intent's
 * extras, configures the WebView and its clients, and then loads the URL. The Chrome client grants
 * geolocation and turns alerts into app commands through Utils only for pages on the entry URL's
 * host. All other alerts and confirms become native dialogs. The WebViewClient keeps navigation
 * inside the view and shows a progress dialog while pages load, and onDestroy dismisses the
 * dialogs, destroys Utils and tears down the WebView.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class AdsyncDetail extends Activity {

    private WebView mWebView;
    /**
     * progress and dialog hold the most recently shown dialogs so that onDestroy can dismiss them.
     * Each new JS alert or confirm overwrites dialog.
     */
    private ProgressDialog progress = null;
    private Dialog dialog = null;

    /**
     * This is the prefix of the default partner host. When the adsync.partner.url system property
     * is set, it replaces the whole base.
     */
    private final String HOME_HOST = "http://partner.";
    private Utils utils;
    private LinearLayout mRootView;

    @Override
    public void onBackPressed() {
        // Back closes the screen only from a page whose URL contains cpn_detail.php. On any other
        // page it steps back in the WebView history.
        String url = mWebView.getUrl();
        if( url.indexOf("cpn_detail.php") >= 0 ) {
            super.onBackPressed();
        }
        else {
            mWebView.goBack();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, and the order of the steps
        // here keeps that.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        // layout 객체 만들기
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        mRootView = new LinearLayout(this);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setBackgroundColor(Color.WHITE);
        mRootView.setLayoutParams(params);

        mWebView = new WebView(this);
        mRootView.addView(mWebView);
        setContentView(mRootView);

        utils = new Utils(this, this.getPackageManager(), mWebView);

        String url = "";

        // Load the property
        String titleColor = "";
        // With no meta-data, meta is null and the NullPointerException catch handles it. In that
        // case titleColor stays "".
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(AdsyncDetail.this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            titleColor = meta.getString("title_bar_color");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            LogUtil.e("Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // The extras are concatenated without URL encoding, so each value must already be
        // query-safe. A missing extra appears as the text null.
        url = System.getProperty("adsync.partner.url", HOME_HOST + "offerwall.example") + "/partner/api_main.php?partner_id=" + getIntent().getStringExtra("com.brabelor.partner_id")
                + "&cust_id=" + getIntent().getStringExtra("com.brabelor.cust_id")
                + "&market=" + getIntent().getStringExtra("com.brabelor.market")
                + "&sdk_ver=" + "5.2.9" + "&sdk_os=A" + "&ad_no=" + getIntent().getStringExtra("com.brabelor.ad_no")
        + "&title_bar_color=" + titleColor;

        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);                              // JavaScript를 사용할 수 있도록 합니다.
        ws.setSupportMultipleWindows(true);                         // Multiple Window shouldOverrideUrlLoading 이벤트 발생할 수 있도록.
        ws.setJavaScriptCanOpenWindowsAutomatically(true);          // JavaScript windows.open 을 가능하도록.
        ws.setGeolocationEnabled(true);                             // Geo Location 접근 허용.
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);                  // 캐시 정책.
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);

        // The geolocation database lives in the app-private "geolocation" directory.
        ws.setGeolocationDatabasePath(getApplicationContext().getDir("geolocation", MODE_PRIVATE).getPath());

        // location 권한 허용 설정: only the offerwall's own pages get the location, and only their
        // alerts are app commands.
        final String homeHost = Uri.parse(url).getHost();
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The decision is not retained (last argument false), so every request from a page
                // is checked again.
                callback.invoke(origin, homeHost.equals(Uri.parse(origin).getHost()), false);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Both conditions must hold. An app-command alert from any other host falls
                // through and is shown as plain text. Returning true marks the alert as handled,
                // and the page waits until result.confirm() is called.
                if (homeHost.equals(Uri.parse(url).getHost()) && utils.isAppCommand(message)) {
                    utils.doAlert();
                    result.confirm();
                    return true;
                }

                AlertDialog.Builder alert_box = new AlertDialog.Builder(view.getContext());
                // The dialog cannot be cancelled, so only OK releases the waiting page.
                alert_box.setTitle("알림").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false);

                dialog = alert_box.create();
                dialog.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK maps to confirm, which JavaScript sees as true, and Cancel maps to cancel,
                // which it sees as false. Back cannot dismiss the dialog.
                AlertDialog.Builder alert_box = new AlertDialog.Builder(view.getContext());
                alert_box.setTitle("알림").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).setCancelable(false);

                dialog = alert_box.create();
                dialog.show();
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewExtend());                 // 웹 클라이언트 설정.
        mWebView.requestFocus(View.FOCUS_DOWN);

        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }

        if( dialog != null ) {
            dialog.dismiss();
            dialog = null;
        }

        utils.destroy();
        if(mWebView != null) {
            mRootView.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        super.onDestroy();
    }

    private class WebViewExtend extends WebViewClient {

        /**
         * webview 안에서 링크가 클릭될 경우 현재 webview내에서 해당 링크페이지를 띄워준다.
         */

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        /**
         * 페이지 로딩이 시작될 때 호출된다. 웹페이지가 다 로딩될 때까지 ProgressDialog를 보여준다.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if( view == null ) return;
            // ProgressDialog 객체를 progress 변수에 생성한다.
            // 함수 인자값은 각각 (컨텍스트, 다이얼로그 제목, 내용)이다.
            if ((progress == null) || !progress.isShowing())
                progress = ProgressDialog.show(view.getContext(), "로딩 중", "잠시만 기다려주세요.");
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 페이지 로딩이 완료가 되는 시점에 호출 되는 메소드.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // progress must already exist here, which holds because onPageStarted creates it
            // before a page finishes.
            if (progress.isShowing()) {
                progress.dismiss();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error dismisses the progress dialog too, so it does not stay up over an error
            // page.
            if (progress.isShowing()) {
                progress.dismiss();
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
