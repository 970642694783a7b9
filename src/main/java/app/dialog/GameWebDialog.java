/*
 * Opens a full-screen web dialog that loads a game page with the session token and player details
 * added as query parameters, and lets the user reload that page with a refresh button. The static
 * show posts openGame through MainLooper with AwSDK.mActivity. openGame closes any dialog this
 * instance holds, builds the new one, wires up the WebView and JS bridge, then loads the built
 * URL. When noLoadIcon is true, the refresh button and WebView stay invisible until showWebView
 * runs three seconds later. The refresh handler and startRefreshAnimation act on the webView and
 * refreshButton fields that openGame sets.
 */
package app.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import app.ads.reward.ActivityResultDispatcher;
import app.ads.reward.JsBridge;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.WebViewConfigUtil;

/**
 * <pre>
 *     desc   : 游戏
 * </pre>
 */
public class GameWebDialog {

    public BaseDialog dialog;
    public WebView webView;
    public View refreshButton;
    public Animation refreshAnimation;
    public static boolean active = false;

    /**
     * Each call builds a fresh GameWebDialog, so the dismiss inside openGame finds no dialog of
     * its own to close.
     */
    public static void show(final String url, final String serverId, final String roleId, boolean noLoadIcon) {
        MainLooper.getInstance().post(() -> new GameWebDialog().openGame(AwSDK.mActivity, url, serverId, roleId, noLoadIcon));
    }

    // 设置刷新动画
    private void startRefreshAnimation() {
        if (refreshAnimation == null) {    // 只加载一次
            refreshAnimation = AnimationUtils.loadAnimation(AwSDK.mActivity,
                    ResourceUtil.getAnimId(AwSDK.mActivity, "aw_anim_refresh"));
        }
        refreshButton.startAnimation(refreshAnimation);
    }

    // 显示刷新按钮和WebView
    private void showWebView() {
        refreshButton.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
    }

    public final void openGame(final @NonNull Activity activity, final String url, final String serverId, final String roleId, boolean noLoadIcon) {
        if (Kits.Empty.check(url)) {
            LogTool.e("url is empty");
            return;
        }

        dismiss();

        int refreshId = ResourceUtil.getId(activity, "iv_refresh");

        dialog = new BaseDialog.Builder(activity, "aw_dialog_minigame", GameWebDialog.class.getName())
                .width(WindowManager.LayoutParams.MATCH_PARENT)
                .height(WindowManager.LayoutParams.MATCH_PARENT)
                .dim(0f)
                .addViewOnclick(refreshId, this::onRefreshClick)
                .build();
        dialog.show();
        // Returning true for the back key consumes it, so the back key never closes the game
        // dialog; other keys pass through.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);

        refreshButton = dialog.findViewById(refreshId);
        webView = dialog.findViewById(ResourceUtil.getId(activity, "webView"));

        // 隐藏刷新按钮和webView，通过noLoadIcon来判断是否显示
        if (noLoadIcon) {
            refreshButton.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }

        // The bridge is registered under "awsdk" before loadUrl, so the page's scripts can reach
        // it from the first load.
        WebViewConfigUtil.setWebViewConfig(webView);
        ActivityResultDispatcher.attach(webView);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.addJavascriptInterface(new JsBridge(activity), "awsdk");

        // 拼接游戏url参数
        // url 后面是否有?参数
        String urls = url;
        if (!urls.contains("?")) {
            urls = urls + "?";
        }

        // url参数
        String urlParam = urls.contains("=") ? "&token=" + MMKVUtils.getToken() : "token=" + MMKVUtils.getToken();
        String gravityParam = "&gravity=" + (Constants.IS_LANDSCAPE ? "left" : "bottom");
        String packageParam = "&package_name=" + DeviceUtil.getPackageName();
        String serverIdParam = "&server_id=" + serverId;
        String roleIdParam = "&role_id=" + roleId;
        String appType = "&at=" + (noLoadIcon ? "1" : "2");

        // 完整url
        urls = urls + urlParam + gravityParam + packageParam + serverIdParam + roleIdParam + appType;
        // The token value is masked only in the log line; the loaded URL still carries it.
        LogTool.e("url:" + urls.replaceAll("token=[^&]*", "token=***"));
        webView.loadUrl(urls);

        // 3s稍后显示WebView
        if (noLoadIcon) {
            // The views were hidden above only in the noLoadIcon case, so only then is the delayed
            // reveal scheduled.
            MainLooper.getInstance().postDelayed(this::showWebView, 3000);
        }
    }

    private void onRefreshClick(View v) {
        // Before the first page has committed there is no URL yet; that load is still going on.
        if (webView != null && webView.getUrl() != null) {
            String url = webView.getUrl();
            // The URL that openGame builds already has a query, so appending "&rf=1" fits. Later
            // taps find "rf=1" present and reload instead of making the URL longer.
            if (url.contains("rf=1")) {
                webView.reload();
            } else {
                webView.loadUrl(url + "&rf=1"); // 刷新url加参数
            }
            LogTool.e(String.valueOf(webView.getUrl()).replaceAll("token=[^&]*", "token=***"));
        }
        // 刷新动画
        if (refreshButton != null) {
            // Runs even when the WebView has no URL yet, so the button spins on every tap; the
            // Animation is loaded once and reused.
            refreshButton.post(GameWebDialog.this::startRefreshAnimation);
        }
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
