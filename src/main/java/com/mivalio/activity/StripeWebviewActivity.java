/*
 * Shows an HTML document passed in the "stripe_data" extra inside a WebView and turns where the
 * page navigates into an activity result. Each link the page follows is loaded again in the same
 * WebView, and responseHandle reads its "status" query parameter: "succeeded" returns RESULT_OK
 * with the URL and a true success flag, "error" returns RESULT_OK with a false flag, and any other
 * value leaves the page open. The back row and the system back key both return RESULT_CANCELED
 * with an empty extras bundle. A progress dialog is shown when each page starts and dismissed when
 * it finishes, unless the activity is already finishing.
 */
package com.mivalio.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.utility.Utils;

public class StripeWebviewActivity extends AppCompatActivity implements Keys.Extras, View.OnClickListener {
    private String urlData;
    private String headerString;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mActivity = this;
        if (getIntent() != null) {
            // Despite the field name this extra holds page markup, not an address; with no intent
            // both it and the heading stay null.
            urlData = getIntent().getStringExtra("stripe_data");
            headerString = getString(R.string.stripe);
        }
        Utils.setOnClickListener(this, findViewById(R.id.llBack));
        TextView tvHeading = (TextView) findViewById(com.quickkangaroo.customer.R.id.tvHeading);
        tvHeading.setText(headerString);
        WebView mWebView = (WebView) findViewById(R.id.wvWebsite);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The extra is handed to the WebView as HTML data with a null base URL rather than fetched
        // as a URL.
        mWebView.loadDataWithBaseURL(null, urlData, "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        // The click is dropped whenever Utils.preventMultipleClicks() returns false.
        if (!Utils.preventMultipleClicks())
            return;
        if (v.getId() == R.id.llBack) {
            Bundle bundle = new Bundle();
            Intent returnIntent = new Intent();
            returnIntent.putExtras(bundle);
            // Same empty-bundle RESULT_CANCELED as onBackPressed, so the caller sees one outcome
            // for either way out.
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        setResult(RESULT_CANCELED, returnIntent);
        super.onBackPressed();
    }

    private class MyWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true below cancels the WebView's own handling, so navigation happens only
            // through this loadUrl call, followed by the status check on the same URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.getUrl().toString());
                Uri myUri = Uri.parse(request.getUrl().toString());
                responseHandle(request.getUrl().toString(), myUri);
            }
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same handling as the newer overload: load in place, then check the status parameter.
            view.loadUrl(url);
            Uri myUri = Uri.parse(url);
            responseHandle(url, myUri);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Dismissing after the activity has begun finishing is skipped: a status URL has
            // dismissed the dialog before its finish(), while the page may still be loading.
            if (!isFinishing()) {
                ProgressDialog.dismiss();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs for every page start, including each link reloaded by shouldOverrideUrlLoading.
            ProgressDialog.show(mActivity);
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Example: a URL ending in "?status=Succeeded" matches case-insensitively, so RESULT_OK
     * carries url_data and is_stripe_auth_success true; "?status=error" gives RESULT_OK with
     * false; a URL without status does nothing and the page stays.
     */
    private void responseHandle(String url, Uri uri) {
        String status = uri.getQueryParameter("status");
        if (status != null && status.equalsIgnoreCase("succeeded")) {
            Bundle bundle = new Bundle();
            bundle.putString("url_data", url);
            Intent returnIntent = new Intent();
            bundle.putBoolean("is_stripe_auth_success", true);
            returnIntent.putExtras(bundle);
            setResult(RESULT_OK, returnIntent);
            // Dismissed here because onPageFinished skips dismissal once finish() has been called.
            ProgressDialog.dismiss();
            finish();
        } else if (status != null && status.equalsIgnoreCase("error")) {
            Bundle bundle = new Bundle();
            Intent returnIntent = new Intent();
            bundle.putBoolean("is_stripe_auth_success", false);
            returnIntent.putExtras(bundle);
            // The error case also uses RESULT_OK, so callers must read the boolean, not the result
            // code, to tell success from failure.
            setResult(RESULT_OK, returnIntent);
            ProgressDialog.dismiss();
            finish();
        }
    }
}
