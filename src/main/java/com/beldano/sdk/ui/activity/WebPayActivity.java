/*
 * Hosts a payment page in a WebView with title-bar controls for back, close and refresh. A caller
 * launches it through start(), which passes the page address as the "url" extra and waits for a
 * result. handleIntent copies that address into the url field and sets the result, and onCreate
 * then builds the views and loads the page. The WebView takes its settings from
 * WebViewConfigPayUtil and gets a JsBridge under H5_JS_KEY, and its chrome client drives the
 * progress bar and the title. Back and return both step back through page history before closing.
 */
package com.beldano.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.reward.JsBridge;

import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.WebViewConfigPayUtil;

import org.jetbrains.annotations.Nullable;

public class WebPayActivity extends Activity {
    public WebView webView;

    public Animation refreshAnimation;
    public String url;
    public static String webUrl;
    public TextView titleText;
    /**
     * Static, so it outlives any one instance; onDestroy resets it to null.
     */
    public static PayData payData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"aw_activity_web_pay"));
        // Order matters: url must be read before loadUrl runs, and initViews must create webView
        // before loadUrl uses it.
        handleIntent(getIntent());
        initViews();
        loadUrl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        payData = null;
    }

    public static void start(Activity context, String url,PayData data) {
        Intent intent = new Intent(context, WebPayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("data", data);
        // The caller's onActivityResult sees request code 66637 together with result code 66636,
        // which handleIntent sets.
        context.startActivityForResult(intent, 66637);
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public final void initViews() {
        ProgressBar progressBar = findViewById(ResourceUtil.getId(this, "pb"));
        webView = findViewById(ResourceUtil.getId(this, "webView"));
        WebViewConfigPayUtil.setWebViewConfig(webView);
        // Registered before any page loads, so scripts on the first page can already reach the
        // bridge.
        webView.addJavascriptInterface(new JsBridge(this), WebViewConfigPayUtil.H5_JS_KEY);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    // The bar shows while loading and turns invisible at 100, still keeping its
                    // space in the layout.
                    progressBar.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!Kits.Empty.check(title)) {
                    // titleText is assigned at the end of initViews, after this client is set; an
                    // empty title keeps the previous text.
                    titleText.setText(title);
                }
            }
        });
        findViewById(ResourceUtil.getId(this, "return_view")).setOnClickListener(this::onReturnClicked);
        findViewById(ResourceUtil.getId(this, "close_view")).setOnClickListener(this::onCloseClicked);
        ImageView refreshView = findViewById(ResourceUtil.getId(this, "refresh_view"));
        refreshView.setOnClickListener(v -> onRefreshClicked(refreshView, v));
        titleText = findViewById(ResourceUtil.getId(this, "title_text"));
    }
    public void goBackOrFinish() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    private void onReturnClicked(View v) {
        goBackOrFinish();
    }
    private void onRefreshClicked(ImageView refreshView, View view) {
        // The animation is posted to the view's queue, while the reload starts at once.
        refreshView.post(() -> playRefreshAnimation(refreshView));
        if (webView != null) {
            webView.reload();
        }
    }
    private void playRefreshAnimation(ImageView refreshView) {
        if (refreshAnimation == null) {
            refreshAnimation = AnimationUtils.loadAnimation(this, ResourceUtil.getAnimId(this, "aw_anim_refresh"));
        }
        refreshView.startAnimation(refreshAnimation);
    }

    public final void loadUrl() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
    private void onCloseClicked(View v) {
        finish();
    }
    public final void handleIntent(Intent intent) {
        if (intent != null) {
            url = intent.getStringExtra("url");
            // Returning the received intent as result data hands its extras, including the url,
            // back to the caller however the screen closes.
            setResult(66636, intent);
        }
    }
}
