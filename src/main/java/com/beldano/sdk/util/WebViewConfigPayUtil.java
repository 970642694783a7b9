/*
 * Configures a WebView for payment pages and decides where each clicked link goes. MyWebViewClient
 * sends both shouldOverrideUrlLoading overloads through shouldOverrideUrlLoadingInner. Intent
 * links are resolved to browsable activities or replaced by their browser_fallback_url. Other
 * schemes that are not http or https are opened by an external activity, and http and https pages
 * stay in the WebView. These launches use the static AwSDK.mActivity. Market fallbacks go to
 * startAppMarketWithUrl, which prefers the Play Store package and falls back to startUrl.
 */
package com.beldano.sdk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldano.sdk.AwSDK;

import java.util.Arrays;
import java.util.List;

public class WebViewConfigPayUtil {

    /**
     * The match is case-sensitive because Uri.getScheme returns the scheme as written, so "HTTP"
     * is not found here and such a link is treated as external.
     */
    private static List<String> HTTP_SCHEMES = Arrays.asList("http", "https");
    public static final String H5_JS_KEY = "awsdk";

    /**
     * @param context 上下文
     * @param intent  intent
     * @param packageName 需要检查的应用包名
     * @return true-intent能匹配到packageName的APP, false-不能
     */
    public static boolean hasActivity(Context context, Intent intent,
                                      String packageName) {
        final PackageManager packageManager = context
                .getPackageManager();
        List<ResolveInfo> list = packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Returns true as soon as any activity that matches the intent under MATCH_DEFAULT_ONLY
        // belongs to packageName. An empty query result gives false.
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebViewConfig(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // DOM storage is off here, unlike in WebViewConfigUtil, so pages loaded through this setup
        // cannot keep localStorage data.
        webSettings.setDomStorageEnabled(false);//存储的是可以用DOM接口访问的键值对
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);


        // LOAD_NO_CACHE makes every page load come from the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true); //支持js
        webSettings.setBlockNetworkImage(false);//关闭图片阻塞

        // This client is what sends link clicks through shouldOverrideUrlLoadingInner.
        webView.setWebViewClient(new MyWebViewClient());

        webView.setWebChromeClient(new WebChromeClient());
    }



    private static boolean shouldOverrideUrlLoadingInner(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                // For intent links, Intent.parseUri rebuilds the Intent from the URL. Adding
                // CATEGORY_BROWSABLE and clearing the component and selector means only browsable
                // activities can match, not a component named inside the URL.
                if ("intent".equals(uri.getScheme())) {
                    try {
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            ResolveInfo componentInfo = AwSDK.mActivity.
                                    getPackageManager().
                                    resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            // If an activity resolves, it is started directly. Otherwise the
                            // browser_fallback_url extra is used: market links go to the app store
                            // helper without forcing the Play Store package, and any other link
                            // loads in this WebView.
                            if (componentInfo != null) {
                                AwSDK.mActivity.startActivity(intent);
                                return true;
                            } else {
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (!TextUtils.isEmpty(fallbackUrl)) {
                                    if (fallbackUrl.startsWith("market://")) {
                                        startAppMarketWithUrl(AwSDK.mActivity, fallbackUrl,
                                                false);
                                    } else {
                                        view.loadUrl(fallbackUrl);
                                    }
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Reached for other schemes, and also for intent links that failed to parse or had
                // neither a matching activity nor a fallback. Since "intent" is not http, those go
                // to startUrl too. Returning true stops the WebView from loading the URL itself.
                if (!HTTP_SCHEMES.contains(uri.getScheme())) {//非http scheme的url直接跳转
                    startUrl(AwSDK.mActivity, url, true);
                    return true;
                }
            }
        }
        // Returning false leaves http, https and empty URLs to the default WebViewClient handling.
        return false;
    }

    /**
     * 打开应用市场链接，强制或已安装时交给 com.android.vending 处理，失败时按普通网址打开
     *
     * @param url          要打开的链接
     * @param forceVending true-强制使用 com.android.vending 打开
     */
    public static void startAppMarketWithUrl(Context context, String url,
                                             boolean forceVending) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // When forceVending is true, the Play Store package is set even if it is not
            // installed. startActivity then throws, and the catch retries the same URL through
            // startUrl with any handler.
            if (forceVending || hasActivity(context, intent, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            // NEW_TASK lets this start an activity from a Context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
            try {
                startUrl(context, url, true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param url       跳转的网址
     * @param isNewTask 因为非activity打开不了的使用
     */
    public static void startUrl(Context context, String url, boolean isNewTask) {
        // A null context or an empty URL makes this do nothing. Launch failures are also caught
        // and ignored, so callers get no signal either way.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (isNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public static class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (shouldOverrideUrlLoadingInner(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request overload is only called on API 21 and later. A null request or URL
            // becomes the empty string, which the inner method treats as not handled.
            String url = "";
            if (null != request && null != request.getUrl()) {
                url = request.getUrl().toString();
            }
            if (shouldOverrideUrlLoadingInner(view, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

}
