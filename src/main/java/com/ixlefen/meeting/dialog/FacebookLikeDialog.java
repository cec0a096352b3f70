/*
 * Shows a web page in a centered dialog, watches the page's outgoing requests for like and unlike
 * actions, and reports the final state to the server when the dialog leaves the window. The
 * WebViewClient shows the progress bar when a page starts loading and hides it when the page
 * finishes. It also records what it sees into liked and hasChanged. onDetachedFromWindow reads
 * those two flags once and, if anything changed, calls the network layer and replaces the app's
 * point balance with the reply. Only the last state is sent, so a like followed by an unlike sends
 * one call with liked false.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.v02.R;

public class FacebookLikeDialog extends BaseDialog {
    private ProgressBar progressBar;
    private MyApplication app;
    /**
     * Last like state seen in the page's requests; it only matters when hasChanged is true.
     */
    private boolean liked = false;
    /**
     * Set by any of the four matched request patterns; it gates the server call on detach, so
     * closing without acting sends nothing.
     */
    private boolean hasChanged = false;

    @Override
    protected void onStart() {
    }

    public FacebookLikeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_facebook);

        app = (MyApplication) context.getApplicationContext();

        setupViews();
    }

    /**
     * Builds the dialog, centers it, lets an outside touch cancel it and shows it; the returned
     * instance is already visible.
     */
    public static FacebookLikeDialog show(Context context) {
        FacebookLikeDialog dialog = new FacebookLikeDialog(context);

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(p);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        return dialog;
    }

    private void setupViews() {
        progressBar = findViewById(R.id.pbLoading);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        WebView wvWebView = findViewById(R.id.wv_content);
        // Setting a WebViewClient also keeps link navigation inside this WebView instead of
        // handing it to another app.
        wvWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // Detects like / unlike actions on the page by the requests the page makes
                if (url.contains("https://m.facebook.com/a/profile.php?fan&id=1000000000000000")) {
                    Log.i("AdDetailActivity", "Liked");
                    hasChanged = true;
                    liked = true;
                } else if (url.contains("https://m.facebook.com/a/profile.php?unfan&id=1000000000000000")) {
                    Log.i("AdDetailActivity", "Unliked");
                    hasChanged = true;
                    liked = false;
                } else if (url.contains("https://m.facebook.com/a/like.php?ul&perm&ifab&ft_ent_identifier=1000000000000000")) {
                    Log.i("AdDetailActivity", "Article Liked");
                    hasChanged = true;
                    liked = true;
                } else if (url.contains("https://m.facebook.com/a/like.php?ul=1&perm&ifab&ft_ent_identifier=1000000000000000")) {
                    Log.i("AdDetailActivity", "Article Unliked");
                    hasChanged = true;
                    liked = false;
                }
                return super.shouldInterceptRequest(view, url);
            }
        });

        wvWebView.loadUrl("https://m.facebook.com/1000000000000000");
    }

    /**
     * Runs when the dialog's window is removed, so the report fires however the dialog is closed:
     * close button, outside touch or back.
     */
    @Override
    public void onDetachedFromWindow() {
        if (hasChanged) {
            app.net.facebookLike(getContext(), app.myInfo.userId, liked, new Net.NetCallback() {
                @Override
                public void onSuccess(Net.NetResponse result) {
                    // The reply is cast to ChargeResponse; point replaces the local balance, and
                    // the sign of purchasedPoint picks the toast: positive for a reward, negative
                    // for a deduction, zero shows nothing.
                    Net.ChargeResponse pointResult = (Net.ChargeResponse) result;
                    app.myInfo.point = pointResult.point;
                    if (pointResult.purchasedPoint > 0)
                        Toast.makeText(getContext(), String.format(getContext().getString(R.string.facebook_01), pointResult.purchasedPoint), Toast.LENGTH_SHORT).show();
                    else if (pointResult.purchasedPoint < 0)
                        Toast.makeText(getContext(), String.format(getContext().getString(R.string.facebook_02), pointResult.purchasedPoint), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int code, String message) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        super.onDetachedFromWindow();
    }
}
