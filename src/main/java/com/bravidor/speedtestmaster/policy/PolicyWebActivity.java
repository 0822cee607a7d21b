/*
 * Shows one PolicyLink page in a WebView built at runtime, choosing the page from the "name" extra
 * in onCreate and then loading it through loadPolicyUrl. The install channel decides between the
 * enum's remote address, an online-config address and the bundled asset, and a failed online load
 * drops back to the asset. The Up button and the back press both close the screen with the same
 * slide transition.
 */
package com.bravidor.speedtestmaster.policy;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.base.BaseActivity;
import com.bravidor.speedtestmaster.utils.OnlineConfig;
import com.bravidor.speedtestmaster.view.CompatWebView;

/**
 * support show policy from web url
 */
public class PolicyWebActivity extends BaseActivity {

    private WebView webView;
    private PolicyLink policy;

    /**
     * Domestic channels prefer the enum's remote URL and use the asset only when that URL is
     * empty; other channels ignore the enum's remote URL and load the configured "privacy_url", or
     * the policy's asset when that value is empty.
     */
    private void loadPolicyUrl() {
        if (ChannelUtil.isDomestic()) {
            if (!TextUtils.isEmpty(policy.getUrl())) {
                webView.loadUrl(policy.getUrl());
            } else {
                if (!TextUtils.isEmpty(policy.getLocalUrl())) {
                    webView.loadUrl(policy.getLocalUrl());
                }
            }
        } else {
            final String privacyUrl = OnlineConfig.getString("privacy_url");
            if (TextUtils.isEmpty(privacyUrl)) {
                webView.loadUrl(policy.getLocalUrl());
            } else {
                webView.loadUrl(privacyUrl);
                // The client is installed only for the online address; its error callback reloads
                // the asset only while the WebView's current URL still equals that address, so a
                // failure after navigating elsewhere leaves that page alone.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // fall back to the bundled page when the online one fails
                        if (TextUtils.equals(webView.getUrl(),privacyUrl)) {
                            webView.loadUrl(policy.getLocalUrl());
                        }
                    }
                });
            }
        }
    }

    /**
     * The WebView is made in code instead of in the layout so its class can be chosen by API level
     * before it is added to the container.
     */
    private WebView createWebView() {
        // API 21 and 22 use the compat subclass
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return new CompatWebView(this);
        }
        return new WebView(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_frame);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webView = createWebView();
        FrameLayout container = findViewById(R.id.blank);
        container.addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(250);
        if (getIntent() != null && getIntent().hasExtra("name")) {
            // valueOf needs the extra to match a constant name exactly, e.g. "PRIVACY_POLICY"; any
            // other string throws IllegalArgumentException. Without the extra nothing is loaded
            // and policy stays null.
            policy = PolicyLink.valueOf(getIntent().getStringExtra("name"));
            setTitle(policy.getTitle());
            loadPolicyUrl();
        }
        // Returning true consumes long presses, so the WebView's own long-press handling, such as
        // text selection, never starts.
        webView.setOnLongClickListener(v -> true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
