/*
 * Keeps one lazily created helper that owns the SDK's floating ball and the WebView dialog it
 * opens, along with static flags and URLs set from elsewhere. init builds the ball on
 * AwSDK.mActivity, and a click on it calls showWebDialog. The first showWebDialog, or one after
 * the dialog, WebView or layout was cleared, builds the dialog and WebView; later calls reuse them
 * and hide the ball while the dialog shows. loadUrl adds the stored token, a gravity value and
 * fixed query parameters, but reloads instead when the float URL is asked for twice in a row.
 * Dismissing the dialog shows the ball again and may open the next ranking banner or notice, and
 * finishFloatBall destroys the WebView so the next show builds a new one.
 */
package com.beldano.sdk.floatball;

import floatview.FloatBall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseDialog;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SystemBarUtil;
import com.beldano.sdk.util.WebViewConfigUtil;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DialogFlags;
import app.dialog.GameWebDialog;
import app.dialog.NoticeDialog;
import app.dialog.RankBannerDialog;

import app.ads.reward.JsBridge;
import app.ads.reward.LoginManager;
import app.ads.reward.ActivityResultDispatcher;

import floatmenu.FloatManager;

@Keep
public class FloatBallHelper {

    /**
     * Being volatile lets the double-checked locking in get publish a fully built instance to
     * other threads.
     */
    private static volatile FloatBallHelper mInstance;
    public FloatBall floatBall;
    public WebView webView;
    public static volatile String NAME_AUTH_FLOAT_URL;
    public static volatile String RANKING_URL;
    public static volatile String FLOAT_URL;
    public static volatile String gravityUrlParam;
    public static volatile boolean isCheckShowBanner;
    public static volatile boolean isFullScreen;
    /**
     * Size in dp for the panel's width in landscape or height in portrait when full-screen mode is
     * off. It is converted with DensityUtil.dip2px.
     */
    public static volatile int fixedValue = 465;
    public static volatile boolean isClose;
    public static volatile boolean isShowFloat;
    public static volatile boolean isGameClose;
    /**
     * True when the last built URL was for FLOAT_URL. A repeated FLOAT_URL request then reloads
     * the page instead of building a new query.
     */
    public static boolean isLastLoadFloatUrl;
    public volatile static List<SdkConfigBean.DataBean.LinkBean> MENU_URL_LIST = new ArrayList<>();
    private int mScreenWidth;
    private int mScreenHeight;
    private View dialogLayout;//自定义WebView布局
    private BaseDialog webDialog;
    private Animation refreshAnim;
    private View ivRefresh;
    private View ivFullScreen;
    private RelativeLayout rlStatusBar;
    /**
     * Cleared by the first loadUrl that gets past its null and empty checks. After that, opening
     * the dialog from the ball no longer reloads the page.
     */
    private static boolean isFirstLoad = true;

    private FloatBallHelper() {

    }

    public static FloatBallHelper get() {
        if (mInstance == null) {
            synchronized (FloatBallHelper.class) {
                if (mInstance == null) {
                    mInstance = new FloatBallHelper();
                }
            }
        }
        return mInstance;
    }


    /**
     * Starts from FLOAT_URL when isFloat is set and an empty string otherwise, then scans every
     * entry. The last entry whose non-empty key equals key wins, so with duplicate keys the later
     * URL is returned. For example, "minigame" with isFloat false and no match returns an empty
     * string. key must not be null.
     */
    public static String getUrl(String key, boolean isFloat) {
        String url = "";
        if (isFloat) {
            url = FLOAT_URL;
        }
        if (Kits.Empty.check(MENU_URL_LIST)) {
            return url;
        }
        for (SdkConfigBean.DataBean.LinkBean linkBean : MENU_URL_LIST) {
            String linkBeanKey = linkBean.key;
            if (!Kits.Empty.check(linkBeanKey)) {
                if (key.equals(linkBeanKey)) {
                    url = linkBean.url;
                }
            }
        }
        return url;
    }

    /**
     * 初始化悬浮窗
     */
    public void init() {
        if (!isShowFloat) {
            LogTool.e("服务端控制，不显示悬浮球！");
            return;
        }
        Activity context = AwSDK.mActivity;
        if (ContextUtil.isDestroy(context)) {
            return;
        }
        // The screen size is stored before building so setLayoutFull can size the full-screen
        // panel.
        computeScreenSize(context);
        floatBall = new FloatBall.Builder(context, AwSDK.parentLayout)
                .onClick(v -> {
                    MMKVUtils.setClickFloat();
                    MMKVUtils.saveEventData("app_click_float_ball");
                    showWebDialog(FLOAT_URL, true);
                })
                .build();
        // The ball starts hidden. showFloatBall reveals it once the token, login and close flags
        // allow.
        floatBall.setVisibility(View.GONE);
        initDialogLayout(context);
    }

    public void computeScreenSize(@NonNull Activity context) {
        // Prefers AwSDK.mApplication and falls back to the activity's own Application for the
        // window service.
        Application application = AwSDK.mApplication;
        if (application == null) {
            application = context.getApplication();
        }
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        mScreenWidth = screenSize.x;//屏幕宽
        mScreenHeight = screenSize.y;//屏幕高
    }

    public void initDialogLayout(@NonNull Activity context) {
        String fileName = "aw_floating_view_vertical_bottom";
        if (Constants.IS_LANDSCAPE) {
            fileName = "aw_floating_view_horizontal";
        }
        // Inflated with no parent; BaseDialog later uses it as the dialog's content.
        dialogLayout = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, fileName), null);
    }

    public void showWebDialog(String url) {
        showWebDialog(url, false);
    }

    /**
     * 显示WebView弹窗
     */
    public void showWebDialog(String url, boolean isClickFloatBall) {
        Activity context = AwSDK.mActivity;
        if (ContextUtil.isDestroy(context)) {
            return;
        }
        MMKVUtils.isShowBannerDialog();
        // If any of the three is missing, the whole panel is rebuilt. webView and dialogLayout are
        // cleared so showDialog(url, context) inflates a new layout and finds a new WebView, and
        // that path loads the URL itself.
        if (webDialog == null || webView == null || dialogLayout == null) {
            webView = null;
            dialogLayout = null;
            showDialog(url, context);
            showMiniGameView();
            return;
        }
        // On reuse, the mini-game icon's visibility is recomputed, since availability and the
        // stored preference can change between openings.
        showMiniGameView();
        if (!webDialog.isShowing()) {
            showDialog();
        }
        // Reopening from the ball keeps the page where the user left it. Every other caller loads
        // url.
        if (isClickFloatBall && !isFirstLoad) {//点击悬浮球，且非首次加载
            LogTool.w("点击悬浮球 && 非首次加载，不重新加载");
            return;
        }
        loadUrl(url);
    }

    private void showDialog(String url, Activity context) {
        // Landscape slides in from the start edge and portrait from the bottom. gravityUrlParam
        // records the same choice as left or bottom for the query that loadUrl builds.
        int gravity = Constants.IS_LANDSCAPE ? Gravity.START : Gravity.BOTTOM;
        int windowAnimations = ResourceUtil.getStyleId(context,
                Constants.IS_LANDSCAPE ? "dialog_anim_horizontal" : "dialog_anim_bottom");
        gravityUrlParam = Constants.IS_LANDSCAPE ? "left" : "bottom";
        if (dialogLayout == null) {
            initDialogLayout(context);
        }
        int refreshId = ResourceUtil.getId(context, "iv_refresh");
        int fullScreenId = ResourceUtil.getId(context, "iv_full_screen");
        int miniGameId = ResourceUtil.getId(AwSDK.mActivity, "iv_mini_game");
        // The dialog is wired by resource id. float_layout closes it, and refresh reloads with the
        // current token while ignoring fast repeat taps. The full-screen button toggles its
        // selected state and resizes the WebView. The mini-game icon opens a game web dialog with
        // the URL from getUrl("minigame", false).
        webDialog = new BaseDialog.Builder(context, dialogLayout, getClass().getName())
                .setWindowAnimations(windowAnimations)
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .gravity(gravity)
                .cancelTouchOut(true)
                .addViewOnclick(ResourceUtil.getId(context, "float_layout"), v -> closeDialog())
                .addViewOnclick(refreshId, v -> {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    webViewReLoad();
                }).addViewOnclick(fullScreenId, v -> {
                    ivFullScreen.setSelected(!ivFullScreen.isSelected());
                    setLayoutFull(ivFullScreen.isSelected());
                }).addViewOnclick(miniGameId, v -> {
                    String miniGameUrl = getUrl("minigame", false);
                    GameWebDialog.show(miniGameUrl, NoticeDialog.serverId, NoticeDialog.roleId, false);
                }).build();

        showDialog();

        ivRefresh = webDialog.findViewById(refreshId);
        rlStatusBar = webDialog.findViewById(ResourceUtil.getId(context, "rl_status_bar"));
        ivFullScreen = webDialog.findViewById(fullScreenId);
        ivFullScreen.setSelected(false);
        // The full-screen toggle appears only when the static isFullScreen flag is set, the same
        // flag setLayoutFull checks.
        ivFullScreen.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        webView = webDialog.findViewById(ResourceUtil.getId(context, "web_game_view"));
        WebViewConfigUtil.setWebViewConfig(webView);
        ActivityResultDispatcher.attach(webView);
        //设置js调java本地方法
        webView.addJavascriptInterface(new JsBridge(context), WebViewConfigUtil.H5_JS_KEY);
        // After the ball is shown again, the branch depends on the notices. If the list is empty
        // or not blocked, the first ranking entry that is non-null and not yet shown opens as a
        // banner. Otherwise, meaning notices exist and are blocked, the notice at noticeIndex is
        // shown.
        webDialog.setOnDismissListener(dialog -> {
            showFloatBall();

            //关闭界面，加载公告时显示公告
            if (Kits.Empty.check(NoticeDialog.notices) || !NoticeDialog.blocked) {
                List<RankingBean.DataBean> rankingViewList = RankBannerDialog.rankingList;
                if (Kits.Empty.check(rankingViewList)) {
                    return;
                }
                // Example: for entries [shown, null, not shown], banner 2 opens. If every entry is
                // null or already shown, nothing opens.
                for (int i = 0; i < rankingViewList.size(); i++) {
                    RankingBean.DataBean rankingBean = RankBannerDialog.rankingList.get(i);
                    if (rankingBean == null) {
                        continue;
                    }
                    if (rankingBean.isShow) {
                        continue;
                    }
                    RankBannerDialog.showBannerAt(i);
                    return;
                }
                return;
            }
            NoticeDialog.showNoticeAt(NoticeDialog.noticeIndex);
        });
        // This build path does its own loading, which is why showWebDialog returns right after
        // calling it.
        loadUrl(url);
    }

    private void showMiniGameView() {

        int miniGameId = ResourceUtil.getId(AwSDK.mActivity, "iv_mini_game");
        View miniGameView = webDialog.findViewById(miniGameId);
        // The icon shows only when a mini game is available and isAutoShowMiniGame(false) returns
        // false.
        if (NoticeDialog.isMiniGameAvailable() && !MMKVUtils.isAutoShowMiniGame(false)) {
            miniGameView.setVisibility(View.VISIBLE);
        } else {
            miniGameView.setVisibility(View.GONE);
        }
    }

    private void showDialog() {
        if (webDialog != null) {
            webDialog.show();
        }
        // The ball is hidden even when no dialog exists yet.
        hideFloatBall();
    }

    // 日志中隐藏token
    private static String maskToken(String url) {
        String token = MMKVUtils.getToken();
        if (url == null || Kits.Empty.check(token)) {
            return url;
        }
        // Every occurrence of the stored token is replaced. Without a stored token the URL is
        // returned unchanged.
        return url.replace(token, "***");
    }

    private void loadUrl(String url) {
        if (webView == null) {
            LogTool.e("webView is null !!!");
            return;
        }
        if (Kits.Empty.check(url)) {
            LogTool.e("url is empty !!!");
            return;
        }
        // Cleared before the reload branch, so a reload also counts as a load.
        isFirstLoad = false;
        boolean isFloatUrl = url.equals(FLOAT_URL);
        // A float URL requested right after a float load, with a page already loaded, reloads that
        // page as it is. Its query keeps the token from the earlier load.
        if (isFloatUrl && isLastLoadFloatUrl) {
            String lastLoadUrl = webView.getUrl();//获取页面加载完成的url
            if (!Kits.Empty.check(lastLoadUrl)) {
                LogTool.e("上次加载的是悬浮球，reload：" + maskToken(lastLoadUrl));
                webView.reload();
                return;
            }
        }
        isLastLoadFloatUrl = isFloatUrl;
        // A URL with no "?" gets one and then "token=T". A URL whose query already holds "=", such
        // as "?a=1", gets "&token=T" instead. Gravity, the fixed standard and version_name
        // parameters, and banned=1 or 0 from Constants.IS_BAN_USER follow.
        if (!url.contains("?")) {
            url += "?";
        }
        String tokenPre = url.contains("=") ? "&token=" : "token=";
        String gravity = "&gravity=" + gravityUrlParam;
        String banUser = Constants.IS_BAN_USER ? "&banned=1" : "&banned=0";
        url += tokenPre + MMKVUtils.getToken() + gravity + "&standard=1&version_name=3.2.2" + banUser;
        webView.loadUrl(url);
        LogTool.e("url:" + maskToken(url));
        // System bars are hidden on both the activity and the dialog after each new load.
        SystemBarUtil.hideBottomUIMenu(AwSDK.mActivity);
        SystemBarUtil.hideBottomUIMenu(webDialog);
    }

    public void webViewReLoad() {//刷新按钮触发的方法
        // Posted to the main looper because WebView calls must run on the UI thread, and callers
        // may be on other threads.
        MainLooper.getInstance().post(() -> {
            if (webView != null) {
                loadRefreshAnim();
                // Only the token parameter is swapped for the stored one, so a newer token carries
                // into the reload while the current page is kept.
                String url = Kits.changeParamForKey(webView.getUrl(), "token", MMKVUtils.getToken());
                LogTool.e("ReLoad url:" + maskToken(url));
                webView.loadUrl(url);
            }
        });
    }

    public void webViewCoinReLoad() {
        MainLooper.getInstance().post(() -> {
            if (webView != null) {
                loadRefreshAnim();
                // Same as webViewReLoad, but it appends redirect=platformCoin after swapping the
                // token.
                String url = Kits.changeParamForKey(webView.getUrl(), "token", MMKVUtils.getToken()) + "&redirect=platformCoin";
                LogTool.e("ReLoad url:" + maskToken(url));
                webView.loadUrl(url);
            }
        });
    }

    private void loadRefreshAnim() {
        if (ivRefresh != null) {
            // The animation is loaded once and cached in refreshAnim, then restarted on each
            // refresh.
            ivRefresh.post(() -> {
                if (refreshAnim == null) {
                    refreshAnim = AnimationUtils.loadAnimation(AwSDK.mActivity, ResourceUtil.getAnimId(AwSDK.mActivity, "aw_anim_refresh"));
                }
                ivRefresh.startAnimation(refreshAnim);
            });
        }
    }

    private void setLayoutFull(boolean isFullScreen) {
        // Resizing happens only when the static flag is on; the parameter picks the mode.
        // Landscape changes the width and portrait the height. Full mode uses the screen size
        // minus the status strip's current size, otherwise fixedValue dp. Example: a 1920 px tall
        // portrait screen with a 120 px strip gives a height of 1800.
        if (FloatBallHelper.isFullScreen) {
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            if (Constants.IS_LANDSCAPE) {
                layoutParams.width = isFullScreen ? mScreenWidth - rlStatusBar.getWidth() : DensityUtil.dip2px(fixedValue);
            } else {
                layoutParams.height = isFullScreen ? mScreenHeight - rlStatusBar.getHeight() : DensityUtil.dip2px(fixedValue);
            }
            webView.setLayoutParams(layoutParams);
        }
    }

    //关闭悬浮窗弹框
    public void closeDialog() {
        // After the dismiss, showFloatBall still applies its own checks, so the ball may stay
        // hidden.
        MainLooper.getInstance().post(() -> {
            if (webDialog != null) {
                webDialog.dismiss();
            }
            showFloatBall();
        });
    }

    /**
     * Unlike closeDialog, this runs at once and does not post to the main looper. It also hides
     * every float that FloatManager manages.
     */
    public void closeAllFloat() {
        //关闭webview窗口
        if (webDialog != null) {
            webDialog.dismiss();
        }
        //隐藏悬浮球
        hideFloatBall();
        FloatManager.getInstance().hideAll();
    }

    /**
     * 真正销毁浮窗
     */
    public void finishFloatBall() {
        //关闭WebView窗
        MainLooper.getInstance().post(() -> {
            // The WebView is destroyed and nulled before the dialog is dismissed.
            if (webView != null) {
                webView.destroy();
                // showWebDialog rebuilds the panel with a fresh WebView
                webView = null;
            }
            closeAllFloat();
        });
    }

    public void hideFloatBall() {
        if (floatBall != null) {
            floatBall.setVisibility(View.GONE);
        }
    }

    /**
     * 需要时再显示，不需要时就先隐藏
     */
    public void showFloatBall() {
        // The checks run in order: the server flag, then a stored token, then login, then the two
        // close flags.
        if (!isShowFloat) {
            LogTool.e("服务端控制，不显示悬浮球！");
            return;
        }
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            return;
        }
        if (!LoginManager.loggedIn) {
            return;
        }
        if (isClose || isGameClose) {
            return;
        }
        // These FloatManager states are set even when the ball then stays hidden because the
        // dialog is showing or isHint is set.
        FloatManager.floatShowed = true;
        FloatManager.getInstance().setFloating(false);
        BaseDialog webDialog = FloatBallHelper.get().webDialog;
        if (webDialog != null && (webDialog.isShowing() || webDialog.isHint)) {
            return;
        }
        // Builds the ball lazily. init can still leave it null when the server flag is off or the
        // activity is destroyed, so it is checked again below.
        if (floatBall == null) {
            init();
        }
        if (floatBall != null) {
            floatBall.setVisibility(View.VISIBLE);
            floatBall.show();
        }
        // isCheckShowBanner is set once, and only when float_ball.is_show_banner is on (ConfigLoader).
        if (!DialogFlags.floatBannerEnabled) {
            return;
        }
        if (isCheckShowBanner) {
            return;
        }
        isCheckShowBanner = true;
    }

    /**
     * Returns null until the ball has been built.
     */
    public ViewGroup.MarginLayoutParams getLayoutParams() {
        if (floatBall != null) {
            return floatBall.getLayout();
        }
        return null;
    }
}
