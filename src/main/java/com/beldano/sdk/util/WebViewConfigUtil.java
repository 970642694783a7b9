/*
 * Applies general WebView settings: JavaScript and DOM storage on, no cache, and software layer
 * rendering. It also installs a client that cancels pages with SSL errors and loads every clicked
 * URL in the same WebView.
 */
package com.beldano.sdk.util;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewConfigUtil {

    public static final String H5_JS_KEY = "awsdk";

    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebViewConfig(@NonNull WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);//存储的是可以用DOM接口访问的键值对
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);//关闭图片阻塞
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new MyWebViewClient());

        webView.setWebChromeClient(new WebChromeClient());

        // A software layer renders this WebView without hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link, whatever its scheme, is loaded in place and reported as handled. Unlike
            // WebViewConfigPayUtil, nothing here sends intent or market links to other apps.
            view.loadUrl(url);
            return true;
        }
    }

}
