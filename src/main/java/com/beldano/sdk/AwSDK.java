/*
 * Exposes one eagerly created singleton through which a host game drives the SDK. Application and
 * Activity lifecycle calls, login, payment, ads, sharing, real-name checks and game data are
 * forwarded to one static SdkFacade or to static helpers. Callbacks the host registers are either
 * kept in public volatile static fields for other code to read later or handed straight to the
 * facade. bindWeChat, applyAuthName and queryGameIndent check SplashAdHelper.splashDone first and
 * stop early until it is set. init, pay, the float ball calls, showWebViewDialog and shareDY post
 * their work through MainLooper instead of running it inline.
 */
package com.beldano.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import api.ApiService;
import api.SdkApiClient;

import http.HttpError;

import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.AwAdListener;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.BindWeChatListener;
import com.beldano.sdk.callback.DeviceCodeCallback;
import com.beldano.sdk.callback.ExchangeGamePropCallback;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.GameConfigDataCallback;
import com.beldano.sdk.callback.GameIndentListener;
import com.beldano.sdk.callback.GameIssuedListener;
import com.beldano.sdk.callback.GameUserDataCallback;
import com.beldano.sdk.callback.IndentCheckListener;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.callback.RefreshTokenFailListener;
import com.beldano.sdk.callback.ShowAuthNameListener;
import com.beldano.sdk.callback.ShowIndulgeHintListener;
import com.beldano.sdk.callback.UserAuthListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;

import app.dialog.SplashAdHelper;
import app.dialog.SwitchAccountDialog;
import app.dialog.RealNameAuthHelper;
import app.dialog.NoticeDialog;

import app.ads.reward.PlayTimeManager;
import app.ads.reward.LoginManager;
import app.ads.reward.ShareHelper;
import app.ads.reward.RewardAdManager;

import app.sdk.SdkFacade;

import wechat.WeChatLogin;

@Keep
public class AwSDK {
    /**
     * These listeners are public volatile statics, so a value written by a setter on one thread is
     * visible to code that reads it on another. Each field holds at most one listener, and setting
     * it again replaces the previous one.
     */
    public volatile static PayListener mPayListener;//支付
    public volatile static PayFinishListener mPayFinishListener;//支付完成返回
    public volatile static LoginListener mLoginListener;//登录
    public volatile static AwPrivacyListener awPrivacyListener;//隐私协议回调
    public volatile static AwAdListener awAdListener;//激励视频广告
    public volatile static GameUserDataCallback gameUserDataCallback;//获取游戏用户数据
    public volatile static GameConfigDataCallback gameConfigDataCallback;//获取游戏配置信息
    public volatile static ExchangeGamePropCallback exchangeGamePropCallback;//兑换游戏道具
    public volatile static GameIssuedListener gameIssuedListener;//游戏下发通知
    public volatile static ShowIndulgeHintListener showIndulgeHintListener;//显示防沉迷提示通知
    public volatile static RefreshTokenFailListener refreshTokenFailListener;//刷新token失败通知
    public volatile static UserAuthListener userAuthListener;//用户认证状态改变通知
    public volatile static ShowAuthNameListener showAuthNameListener;//显示认证通知
    public volatile static BindWeChatListener bindWeChatListener;//绑定微信通知
    public volatile static DeviceCodeCallback deviceCodeCallback;//设备码回调


    /**
     * These references are plain statics, neither volatile nor assigned in this class. bindWeChat
     * passes mActivity to SdkApiClient.shareText, so it must be set before that path runs.
     */
    public static Activity mActivity;
    public static ViewGroup parentLayout;
    public static Application mApplication;
    /**
     * Almost every call delegates to this facade. It is created when the class loads, before
     * M_AW_SDK is created.
     */
    private final static SdkFacade awSdkImpl = new SdkFacade();
    /**
     * The private constructor below leaves getInstance as the only way to reach the instance
     * methods.
     */
    private final static AwSDK M_AW_SDK = new AwSDK();

    private AwSDK() {
    }

    public static AwSDK getInstance() {
        return M_AW_SDK;
    }

    /**
     * @param application 在Application中调用来初始化SDK
     */
    public void initApplication(@NonNull Application application) {
        LogTool.w("aw_method");
        // Runs synchronously on the caller's thread, unlike init, which posts its work.
        awSdkImpl.initSdk(application);
    }

    /**
     * @param activity 启动SDK
     */
    public void init(@NonNull final Activity activity, AwPrivacyListener listener) {
        // listener.toString() is evaluated for the log, so a null listener throws
        // NullPointerException here before anything is stored.
        LogTool.w("aw_method" + listener.toString() + "  " + activity.getClass().getName());
        // The listener is stored before the post, so it is already set by the time
        // initWithActivity runs.
        awPrivacyListener = listener;
        // Because this is posted through MainLooper, init returns before activity setup happens.
        MainLooper.getInstance().post(() -> awSdkImpl.initWithActivity(activity));
    }

    public void onCreate(@NonNull Activity activity) {
        LogTool.v("aw_method");
        // Each lifecycle hook from here through onActivityResult forwards its argument to a facade
        // method and keeps no state of its own. The host calls each one from the Activity callback
        // of the same name.
        awSdkImpl.initFloatBall(activity);
    }

    public void onDestroy(@NonNull Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityDestroy(activity);
    }

    public void onPause(@NonNull Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityPause(activity);
    }

    public void onResume(@NonNull Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityResume(activity);
    }

    public void onStart(@NonNull Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivitySaved(activity);
    }

    public void onRestart(@NonNull Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityStarted(activity);
    }

    public void onStop(@NonNull Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityStopped(activity);
    }

    public void onNewIntent(Intent intent) {
        LogTool.v("aw_method");
        awSdkImpl.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.w("aw_method");
        awSdkImpl.onActivityResult(requestCode, resultCode, data);
    }

    public void exit(@NonNull Activity activity, ExitListener listener) {

        LogTool.w("aw_method");
        awSdkImpl.exit(activity, listener);
    }

    public void gameReport(@NonNull GameReportData gameReportData) {

        LogTool.w("aw_method");
        awSdkImpl.reportGame(gameReportData);
    }

    public void adReport(@NonNull AdReportData adReportData) {

        LogTool.w("aw_method");
        awSdkImpl.reportAd(adReportData);
    }

    public void setUserAuthListener(@NonNull UserAuthListener userAuthListener) {
        LogTool.w("aw_method");
        AwSDK.userAuthListener = userAuthListener;
    }

    public void setShowIndulgeHintListener(ShowIndulgeHintListener showIndulgeHintListener) {
        LogTool.w("aw_method");
        AwSDK.showIndulgeHintListener = showIndulgeHintListener;
    }

    public void setShowAuthNameListener(ShowAuthNameListener showAuthNameListener) {
        LogTool.w("aw_method");
        AwSDK.showAuthNameListener = showAuthNameListener;
    }

    public void setRefreshTokenFailListener(@NonNull RefreshTokenFailListener refreshTokenFailListener) {
        LogTool.w("aw_method");
        AwSDK.refreshTokenFailListener = refreshTokenFailListener;
    }

    public void setGameIssuedListener(@NonNull GameIssuedListener gameIssuedListener) {
        LogTool.w("aw_method");
        AwSDK.gameIssuedListener = gameIssuedListener;
    }

    public void setAwAdListener(AwAdListener awAdListener) {
        LogTool.w("aw_method");
        AwSDK.awAdListener = awAdListener;
    }


    public String getChannelType() {
        LogTool.w("aw_method");
        // Reads the ChannelManage statics at call time, so the result reflects whatever they hold
        // at that moment.
        return ChannelManage.channelType;
    }

    public String getRealChannelId() {
        LogTool.w("aw_method");
        return ChannelManage.channelId;
    }

    public String getChannelId() {
        LogTool.w("aw_method");
        return "";
    }

    public void startLogin() {
        LogTool.w("aw_method");
        // startLogin and fastLogin both set isSplashShowing to true and differ only in
        // isAdShowing: false here, true in fastLogin. Both then ask the facade to notify the login
        // state.
        SplashAdHelper.isSplashShowing = true;
        SplashAdHelper.isAdShowing = false;
        awSdkImpl.notifyLoginState();
    }

    public void fastLogin() {
        LogTool.w("aw_method");
        SplashAdHelper.isSplashShowing = true;
        SplashAdHelper.isAdShowing = true;
        awSdkImpl.notifyLoginState();
    }

    public boolean isEmulator(@NonNull Activity activity) {
        LogTool.w("aw_method");
        return awSdkImpl.isEmulator(activity);
    }

    public void setPayFinishListener(PayFinishListener listener) {
        LogTool.w("aw_method");
        // This listener is stored in the static field directly, whereas setPayListener and
        // setLoginListener hand theirs to the facade.
        mPayFinishListener = listener;
    }

    public void setPayListener(@NonNull PayListener listener) {
        LogTool.w("aw_method");
        awSdkImpl.setPayListener(listener);
    }

    /**
     * @param payData 支付数据
     */
    public void pay(@NonNull PayData payData) {
        LogTool.w("aw_method");
        // When ClickUtils.isFastClick(1000) reports a fast click, the request is only logged and
        // dropped. Otherwise awSdkImpl.pay runs later through MainLooper, so pay returns before
        // payment starts.
        if (ClickUtils.isFastClick(1000)) {
            LogTool.w("");
        } else {
            MainLooper.getInstance().post(() -> awSdkImpl.pay(payData));
        }
    }

    public void setLoginListener(@NonNull LoginListener listener) {
        LogTool.w("aw_method");
        awSdkImpl.setLoginListener(listener);
    }

    public void logout() {
        LogTool.w("aw_method");
        awSdkImpl.onCoreReady();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        LogTool.v("aw_dialog", "hasFocus:" + hasFocus);
        awSdkImpl.onWindowFocusChanged(hasFocus);
    }

    public void showSwitchAccountDialog() {
        LogTool.w("aw_method");
        SwitchAccountDialog.showSwitchDialog();
    }

    public void enterGameMain() {
        LogTool.w("aw_method");
        NoticeDialog.enterGame("", "");
    }

    public void setDeviceCodeCallback(DeviceCodeCallback callback) {
        deviceCodeCallback = callback;
    }

    public void enterGameMain(String serverId, String roleName) {
        LogTool.w("aw_method");
        // Arguments go to NoticeDialog.enterGame as roleName then serverId, the reverse of this
        // method's parameter order. The no-argument overload passes two empty strings.
        NoticeDialog.enterGame(roleName, serverId);
    }

    public void showAuthNameDialog() {
        LogTool.w("aw_method");
        RealNameAuthHelper.checkAndShowAuth();
    }

    public void showAgreementDialog(String service) {
        LogTool.w("aw_method");
        awSdkImpl.openPolicyPage(service);
    }

    public void bindWeChat(BindWeChatListener listener) {
        LogTool.w("aw_method");
        // The listener is stored before any check, so it stays registered even when the method
        // returns early.
        bindWeChatListener = listener;
        // Until splashDone is set, the user only sees a wait toast and no authorization starts.
        if (!SplashAdHelper.splashDone) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_wait_sdk_init"));
            return;
        }
        // Returns without authorizing whenever LoginManager.checkLoggedIn() reports true.
        if (LoginManager.checkLoggedIn()) {
            return;
        }
        // 未配置微信AppId时走SDK自身的授权流程
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkApiClient.shareText(mActivity, "authorize");
        } else {
            WeChatLogin.authorize();
        }
    }

    public void indentCheck(String indent, @NonNull IndentCheckListener indentCheckListener) {
        LogTool.w("aw_method");
        // Passes straight through with no splashDone check, unlike queryGameIndent.
        SdkApiClient.checkIndent(indent, indentCheckListener);
    }

    public void showFloatBall() {
        LogTool.w("aw_method");
        // Showing and hiding the float ball are both posted, so the change happens after this call
        // returns.
        MainLooper.getInstance().post(awSdkImpl::showFloatBall);
    }

    public void hintFloatBall() {
        LogTool.w("aw_method");
        MainLooper.getInstance().post(awSdkImpl::hideFloatBall);
    }

    public void showWebViewDialog(String url) {
        LogTool.w("aw_method");
        MainLooper.getInstance().post(() -> awSdkImpl.showWebDialog(url));
    }

    public void showAd(@NonNull Activity activity, String adSpaceSize, String extra, String userId) {
        LogTool.w("aw_method", adSpaceSize);
        // showAd and loadAd make the same RewardAdManager.loadRewardAd call except for the
        // boolean, which is false here and true in loadAd.
        RewardAdManager.loadRewardAd(activity, adSpaceSize, extra, false, "");
    }

    public void loadAd(@NonNull Activity activity, String adSpaceSize, String extra, String userId) {
        LogTool.w("aw_method", adSpaceSize);
        RewardAdManager.loadRewardAd(activity, adSpaceSize, extra, true, "");
    }

    public void exchangeGameProp(String vip, @NonNull ExchangeGamePropCallback callBack) {
        LogTool.w("aw_method");
        awSdkImpl.exchangeGameProp(vip, callBack);
    }

    public void getGameConfigData(String key, @NonNull GameConfigDataCallback callBack) {
        LogTool.w("aw_method");
        awSdkImpl.requestGameConfig(key, callBack);
    }

    public void getUserGameData(@NonNull GameUserDataCallback callBack) {
        LogTool.w("aw_method");
        // Only registers the callback with the facade; this method fetches and returns nothing
        // itself.
        awSdkImpl.setGameUserDataCallback(callBack);
    }

    public void saveGameConfigData(String key, String data) {
        LogTool.w("aw_method");
        // saveGameConfigData maps to submitRecord and saveUserGameData to reportEvent. Neither
        // checks key or data here.
        awSdkImpl.submitRecord(key, data);
    }

    public void saveUserGameData(String data) {
        LogTool.w("aw_method");
        awSdkImpl.reportEvent(data);
    }

    public void setReportGameId(String gameId) {
        LogTool.w("aw_method " + "reportGameId：" + gameId);
        // A null gameId is ignored and the previous REPORT_GAME_ID is kept; any non-null value,
        // including an empty string, replaces it.
        if (gameId == null) {
            return;
        }
        Constants.REPORT_GAME_ID = gameId;
    }


    public void applyAuthName(@NonNull Activity activity, String name, String idNumber) {

        LogTool.w("aw_method");
        // Returns silently before splashDone is set, with no toast, unlike bindWeChat.
        if (!SplashAdHelper.splashDone) {
            return;
        }

        if (!Kits.checkName(name)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_name"));
            return;
        }

        // An ID number that fails Kits.checkIdCard ends the call with no toast from this method.
        if (!Kits.checkIdCard(idNumber, true)) {
            return;
        }

        SdkApiClient.certify(activity, name, idNumber, new BaseHttpListener<AuthNameBean>() {

            @Override
            public void onNext(AuthNameBean authNameBean) {
                super.onNext(authNameBean);

                // If the response or its data is null, nothing happens. Only a populated response
                // updates PlayTimeManager, reloads the float ball web view and shows the success
                // toast.
                if (null != authNameBean && null != authNameBean.data) {

                    PlayTimeManager.applyCertInfo(authNameBean.data.is_adult,
                            authNameBean.data.sex, authNameBean.data.age,
                            authNameBean.data.birth_date, authNameBean.data.left_play_time,
                            authNameBean.data.msg);
                    FloatBallHelper.get().webViewReLoad();
                    ToastUtil.toast(ResourceUtil.getString("aw_auth_success"));
                }
            }
        });
    }

    public void queryGameIndent(String indentNumber, @NonNull GameIndentListener gameIndentListener) {
        LogTool.w("aw_method");
        if (!SplashAdHelper.splashDone) {
            // Result codes: 0 when the SDK is not ready or the request fails, 1 when status is
            // non-zero, and 2 otherwise. For example, status 3 gives 1, while status 0 or missing
            // data gives 2.
            gameIndentListener.onResult(0);
        } else {
            SdkApiClient.queryGameIndent2(indentNumber, new BaseHttpListener<IndentStatusBean>() {

                @Override
                public void onNext(IndentStatusBean indentStatusBean) {
                    super.onNext(indentStatusBean);
                    if (indentStatusBean != null && indentStatusBean.data != null && indentStatusBean.data.status != 0)
                        gameIndentListener.onResult(1);
                    else gameIndentListener.onResult(2);
                }

                @Override
                public void onFail(HttpError error) {
                    gameIndentListener.onResult(0);
                }
            });
        }
    }

    //分享微信
    public void shareText(@NonNull Activity activity, String type, String text) {
        LogTool.w("aw_method");
        // Sharing is skipped, with only a log, while ApiService.shareAppId is empty; the two
        // picture and URL share methods below use the same guard.
        if (Kits.Empty.check(ApiService.shareAppId)) {
            LogTool.w("");
            return;
        }
        ShareHelper.shareToApp(activity, type, text);
    }

    //分享
    public void shareDY(ArrayList<String> mediaPaths, int mediaType) {
        LogTool.w("aw_method");
        // The media paths and type are passed unchanged to handlePermissionResult, posted through
        // MainLooper.
        MainLooper.getInstance().post(() -> awSdkImpl.handlePermissionResult(mediaPaths, mediaType));
    }

    public void weChatSharePicture(@NonNull Activity activity, Bitmap bitmap, String imgUrl, int scene) {

        LogTool.w("aw_method");
        if (Kits.Empty.check(ApiService.shareAppId)) {
            LogTool.w("");
            return;
        }

        // Needs either a bitmap or an image URL. When both are given, the bitmap wins and imgUrl
        // is ignored; with a null bitmap and a URL, shareImageUrl is used.
        if (bitmap == null && Kits.Empty.check(imgUrl)) {
            LogTool.w("");
            return;
        }

        if (bitmap != null) {
            ShareHelper.shareBitmap(activity, bitmap, scene);
        } else {
            ShareHelper.shareImageUrl(activity, imgUrl, scene);
        }
    }

    public void weChatShareUrl(@NonNull Activity activity, String url, String title, String description, int scene) {

        LogTool.w("aw_method");
        if (Kits.Empty.check(ApiService.shareAppId)) {
            LogTool.w("");
            return;
        }

        // url, title and description are not validated here; only the app id guard above applies.
        ShareHelper.shareUrl(activity, url, title, description, scene);
    }

}
