/*
 * Exposes the SDK's entry points to a host game: one-time process setup, attaching to game
 * activities, forwarding lifecycle and activity-result callbacks, payment, data reporting and
 * float-ball control. Nearly all work is delegated to static helpers, and shared state lives in
 * static fields of AwSDK and Constants, so the facade itself keeps only the lifecycle tracker.
 * initWithActivity is the main entry point: it records the activity, runs initSdk, fills the app
 * id, key, switch-ip and server type from manifest metadata or the override fields, then
 * initializes the API layer and loads the remote config 2.5 seconds later. Later activities are
 * attached through initFloatBall, which needs both the permission flag and a cached SDK config.
 */
package app.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import api.AppInitializer;
import api.SdkApiClient;

import api.ApiService;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.callback.ExchangeGamePropCallback;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.GameConfigDataCallback;
import com.beldano.sdk.callback.GameUserDataCallback;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.ui.activity.WebPayActivity;
import com.beldano.sdk.ui.view.DockingView;
import com.beldano.sdk.util.AdvertisingIdUtil;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.CrashHandler;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.SystemBarUtil;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import app.dialog.DefaultPayHandler;
import app.dialog.AgreementDialog;
import app.dialog.ExitGameDialog;
import app.dialog.PayTypeDialog;
import app.dialog.PayQueryDialog;

import app.ads.reward.LoginManager;
import app.ads.reward.ConfigLoader;
import app.ads.reward.ActivityResultDispatcher;
import app.ads.reward.DeviceIdentifier;

import lifecycle.ActivityLifecycleTracker;
import e1.UiHelper;
import report.GameDataReporter;
import douyin.DouYinApiHolder;
import wxpay.RechargeListenerHub;
import dialog.DialogManager;
import io.reactivex.plugins.RxJavaPlugins;

public class SdkFacade {
    /**
     * One-time guard for initSdk; once true it stays true for the process, so later calls only
     * repeat the WebView suffix step.
     */
    public static volatile boolean initialized = false;
    /**
     * One-time guard for initWithActivity; every later call returns at once, so any new activity
     * has to be attached through initFloatBall instead.
     */
    public static volatile boolean activityAttached = false;
    /**
     * The override fields take effect only when set before initWithActivity and only when
     * overrideAppId is non-empty; then all five replace the manifest and detected values, even the
     * ones left null.
     */
    public static String overrideAppId;
    public static String overrideAppKey;
    public static String overrideSwitchIp;
    public static String overrideServerType;
    public static boolean overrideLandscape;
    /**
     * A single tracker instance, so unregistering and registering it again in onActivityDestroy
     * and initFloatBall always refers to the same object.
     */
    public final ActivityLifecycleTracker lifecycleCallback = new ActivityLifecycleTracker();

    public void initSdk(@NonNull Application mApplication) {
        // On Android P and later a non-main process gets its own WebView data directory suffix,
        // named after the process. This runs before the initialized guard, so it repeats on every
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (PermissionsUtil.hasPermission) {
                String processName = Kits.Package.getProcessName(mApplication);
                if (!mApplication.getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        }
        if (initialized) return;
        initialized = true;

        AwSDK.mApplication = mApplication;

        ChannelManage.init();
        ChannelManage.initTencent();
//        初始化百度
        ChannelManage.initBaidu();

        MMKV.initialize(mApplication);
        // An error that no subscriber takes (one after a cancel, or one with no error consumer)
        // is logged instead of thrown on its thread.
        RxJavaPlugins.setErrorHandler(LogTool::e);
        // Runs on the network executor, off the caller's thread, so the ad id and public addresses
        // may still be empty when other code first reads them.
        AppExecutors.getInstance().networkIO().execute(() -> {
            Constants.ADID = AdvertisingIdUtil.getGoogleAdId(AwSDK.mApplication);
            LogTool.e("adid:" + Constants.ADID);
            // An id that is empty or begins with eight zeros is stored as an empty string instead.
            if (Kits.Empty.check(Constants.ADID) || Constants.ADID.startsWith("00000000")) Constants.ADID = "";

            // Up to 10 rounds; each round fetches only whichever address is still empty, with no
            // pause between rounds, and the loop stops early once both are filled. If one lookup
            // keeps failing, it is tried 10 times and stays empty.
            for (int i = 0; i < 10; i++) {
                //获取公地址
                if (Kits.Empty.check(Constants.IPV4)) {
                    Constants.IPV4 = HttpUtil.getNetExtraNetIpAddress("http://4.ipw.cn");
                    if (!Kits.Empty.check(Constants.IPV4)) {
                        LogTool.d("IPV4：" + Constants.IPV4);
                    }
                }
                //获取公地址
                if (Kits.Empty.check(Constants.IPV6)) {
                    Constants.IPV6 = HttpUtil.getNetExtraNetIpAddress("http://6.ipw.cn");
                    if (!Kits.Empty.check(Constants.IPV6)) {
                        LogTool.d("IPV6：" + Constants.IPV6);
                    }
                }
                if (!Kits.Empty.check(Constants.IPV4) && !Kits.Empty.check(Constants.IPV6)) {
                    break;
                }
            }
        });
        // Unregistered again in onActivityDestroy, and registered again in initFloatBall.
        mApplication.registerActivityLifecycleCallbacks(lifecycleCallback);
    }

    /**
     * Calls logout with a fixed code of 4; the meaning of the code lives in SdkApiClient.
     */
    public void onCoreReady() {
        SdkApiClient.logout(4);
    }

    public void showFloatBall() {
        FloatBallHelper.isGameClose = false;
        FloatBallHelper.get().showFloatBall();
    }

    /**
     * Reports the cached user only when both the logged-in flag is set and cached user info
     * exists; if either is missing, a login attempt is posted to the main looper instead.
     */
    public void notifyLoginState() {
        if (LoginManager.loggedIn) {
            LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
            if (userInfo != null) {
                AwSDKNotifier.notifyUserInfo(userInfo, 0);
                return;
            }
        }
        MainLooper.getInstance().post(LoginManager::tryStartLogin);
    }

    /**
     * Shared by initWithActivity and initFloatBall. The listener hides the bottom system bars
     * again on every system UI visibility change, whatever the visible value.
     */
    public final void setupActivityUi(@NonNull Activity activity) {
        DockingView.showServerTypeHint();
        DouYinApiHolder.init(activity);
        RechargeListenerHub.attach(activity);
        UiHelper.setSystemUiListener(activity, visible -> SystemBarUtil.hideAllBottomUIMenu(activity));
    }

    public void onActivityPause(@NonNull Activity activity) {
        ChannelManage.onPause(activity);
        // Dialogs hidden here are shown again by onWindowFocusChanged when the window regains
        // focus.
        DialogManager.hintAllDialogs();
    }

    public boolean isEmulator(@NonNull Activity activity) {
        return EmulatorDetectUtil.a(activity);
    }

    /**
     * A null or empty key, or any key other than the three listed, does nothing. The dialog opens
     * on AwSDK.mActivity, which initWithActivity or initFloatBall sets.
     */
    public void openPolicyPage(String prompt) {
        if (Kits.Empty.check(prompt)) return;
        switch (prompt) {
            case "AGREEMENT":
                AgreementDialog.show(AwSDK.mActivity, Constants.AGREEMENT_URL);
                break;
            case "CHILDREN":
                AgreementDialog.show(AwSDK.mActivity, Constants.CHILDREN_URL);
                break;
            case "PRIVACY":
                AgreementDialog.show(AwSDK.mActivity, Constants.PRIVACY_URL);
                break;
            default:
                break;
        }
    }

    /**
     * Tears down the reporter, dialogs and float ball before the tracker is unregistered; an
     * exception from unregistering is logged, not thrown to the host.
     */
    public void onActivityDestroy(@NonNull Activity activity) {
        GameDataReporter.release();
        DialogManager.clearAllDialogs();
        FloatBallHelper.get().finishFloatBall();
        try {
            if (AwSDK.mApplication != null) {
                AwSDK.mApplication.unregisterActivityLifecycleCallbacks(lifecycleCallback);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public void onActivitySaved(@NonNull Activity activity) {
    }

    public void onActivityStarted(@NonNull Activity activity) {
    }

    /**
     * The token is checked when the 3500 ms delay ends, not when the task is posted, so a token
     * obtained in between still triggers the pay order query.
     */
    public void onActivityResume(@NonNull Activity activity) {
        SystemBarUtil.hideAllBottomUIMenu(activity);
        ChannelManage.onResume(activity);
        MainLooper.getInstance().postDelayed(() -> {
            if (Kits.Empty.check(ApiService.token)) return;
            PayQueryDialog.queryPayIndent();
        }, 3500);
    }

    public void onActivityStopped(@NonNull Activity activity) {
    }

    public void onNewIntent(Intent intent) {

    }

    public void initFloatBall(@NonNull Activity mActivity) {
        // A recreated game activity: the tracker onActivityDestroy unregistered is registered again
        // (unregistered first, so it is never registered twice).
        if (initialized) {
            AwSDK.mApplication.unregisterActivityLifecycleCallbacks(lifecycleCallback);
            AwSDK.mApplication.registerActivityLifecycleCallbacks(lifecycleCallback);
        }
        // Attaching the activity needs both the permission flag and a cached SDK config; if either
        // is missing, only an empty error line is logged and no activity is recorded.
        SdkConfigBean.DataBean config = MMKVUtils.getSdkConfig();
        if (PermissionsUtil.hasPermission && config != null) {
            AwSDK.mActivity = mActivity;
            AwSDK.parentLayout = (ViewGroup) mActivity.getWindow().getDecorView();
            setupActivityUi(mActivity);
            // The stored float ball is cleared before init so that init runs against the newly
            // attached activity rather than a previous one.
            FloatBallHelper.get().floatBall = null;
            FloatBallHelper.get().init();
            DockingView.showDockHint();
        } else {
            LogTool.e("");
        }
    }

    public void showWebDialog(String param) {
        String url = FloatBallHelper.getUrl(param, true);
        if (!Kits.Empty.check(url)) {
            FloatBallHelper.get().showWebDialog(url);
        }
    }

    public void setLoginListener(@NonNull LoginListener mLoginListener) {
        AwSDK.mLoginListener = mLoginListener;
    }

    public void setPayListener(@NonNull PayListener mPayListener) {
        AwSDK.mPayListener = mPayListener;

    }

    public void initWithActivity(@NonNull Activity mActivity) {
        if (activityAttached) return;
        activityAttached = true;

        // The activity is recorded before initSdk, and the manifest values are read only after
        // initSdk has set AwSDK.mApplication.
        AwSDK.mActivity = mActivity;
        AwSDK.parentLayout = (ViewGroup) mActivity.getWindow().getDecorView();

        initSdk(mActivity.getApplication());
//        屏幕是否横屏
        Constants.IS_LANDSCAPE = Kits.isLandscapeScreen(mActivity);

        Constants.APP_ID = Kits.Package.getAppMetaData("AW_APP_ID");
        Constants.APP_KEY = Kits.Package.getAppMetaData("AW_APP_KEY");
        Constants.IS_SWITCH_IP = Kits.Package.getAppMetaData("AW_SWITCH_IP");
        Constants.SERVER_TYPE = Kits.Package.getAppMetaData("AW_SERVER_TYPE");

        // All five values are copied together, so a set overrideAppId with a null overrideAppKey
        // leaves APP_KEY null.
        if (!TextUtils.isEmpty(overrideAppId)) {
            Constants.APP_ID = overrideAppId;
            Constants.APP_KEY = overrideAppKey;
            Constants.IS_SWITCH_IP = overrideSwitchIp;
            Constants.IS_LANDSCAPE = overrideLandscape;
            Constants.SERVER_TYPE = overrideServerType;
        }

        // A log label chosen by SERVER_TYPE: "1" and "2" select the two other labels, while an
        // empty or any other value keeps this default.
        String desc = "正式服";
        if (!Kits.Empty.check(Constants.SERVER_TYPE)) {
            switch (Constants.SERVER_TYPE) {
                case "1":
                    desc = "预发布服";
                    break;
                case "2":
                    desc = "测试服";
                    break;
                default:
                    break;
            }
        }

        LogTool.e(desc + "，切换IP:" + Constants.IS_SWITCH_IP + "，APP_ID:" + Constants.APP_ID + "，CHANNEL_ID:" + ChannelManage.channelId);

        // API, crash handling and app initialization run only after APP_ID, APP_KEY, IS_SWITCH_IP
        // and SERVER_TYPE hold their final values.
        ApiService.init();
        CrashHandler.getInstance().init();

        AppInitializer.init();
        setupActivityUi(mActivity);
        DeviceIdentifier.initOaid(mActivity);
        // The config fetch is deferred by 2500 ms; the false and null arguments are passed through
        // to ConfigLoader as they stand.
        MainLooper.getInstance().postDelayed(() -> {
            ConfigLoader.fetchConfig(false, null);
        }, 2500);
    }

    public void pay(@NonNull PayData mPayData) {
        // With no pay types loaded, this call only starts loading them and returns, so the payment
        // itself does not go ahead and the host must call pay again.
        if (Kits.Empty.check(Constants.PAY_TYPE_LIST)) {
            DefaultPayHandler.loadPayTypes();
            return;
        }
        // Stops here whenever checkLoggedIn returns true.
        if (LoginManager.checkLoggedIn()) {
            return;
        }

        boolean return_h5 = false;
        // Only the exact entry "PAY_H5" selects the web flow.
        for (String paytype : Constants.PAY_TYPE_LIST) {
            if (paytype.equals("PAY_H5")) {
                return_h5 = true;
                break;
            }
        }
        // A missing or non-numeric amount string is ignored, leaving the double amount at whatever
        // value the PayData already held.
        try {
            mPayData.setAmountDouble(Double.parseDouble(mPayData.amount));
        } catch (Exception ignored) {
        }

        // Both conditions are required. For example, with the list [PAY_WEIXIN, PAY_H5] but an
        // empty webUrl, the pay type dialog is shown instead.
        if (return_h5 && !Kits.Empty.check(WebPayActivity.webUrl)) {
            WebPayActivity.payData = mPayData;
            LogTool.d("weburl :" + WebPayActivity.webUrl);
            WebPayActivity.start(AwSDK.mActivity, WebPayActivity.webUrl, mPayData);
        } else {
            new PayTypeDialog().show(mPayData);
        }
    }

    public void exit(@NonNull Activity activity, ExitListener mExitListener) {
        // Posted to the main looper so that the host may call exit from any thread.
        MainLooper.getInstance().post(() -> new ExitGameDialog().show(activity, mExitListener));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the dispatcher first, before the install and web-pay checks
        // below.
        ActivityResultDispatcher.dispatch(requestCode, resultCode, data);
        if (requestCode == InstallApkUtil.CODE_APPLY_INSTALL_UNKNOWN_APP) {
            Activity activity = AwSDK.mActivity;
            if (ContextUtil.isDestroy(activity)) {
                LogTool.e("activity is null!!!");
                return;
            }
            String apk_file_path = InstallApkUtil.APK_FILE_PATH;
            if (Kits.Empty.check(apk_file_path)) {
                LogTool.e("apk_file_path is null!!!");
                return;
            }
            // The install goes ahead only when the activity is alive, the stored path is non-empty
            // and the APK passes the integrity check.
            if (!InstallApkUtil.apkIsIntact(activity, apk_file_path)) return;
            File file = new File(apk_file_path);
            // On Android O and later, installing needs the unknown-sources permission; this branch
            // returns in both cases, so the web-pay check below is skipped. Below O, control falls
            // through to that check after installing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                if (haveInstallPermission) {
                    InstallApkUtil.installApk(activity, file);
                } else {
                    LogTool.e("没有安装未知来源应用权限");
                }
                return;
            } else {
                InstallApkUtil.installApk(activity, file);
            }
        }
        //webh5 return
        if (resultCode == 66636 || requestCode == 66637) {
            try {
                // A stored web-pay result takes priority: its pay type is mapped from wechat or
                // alipay to the SDK's own names, other values are left as they are, and the order
                // is then polled.
                PayData mPayData = Constants.H5_PAY_RESULT;
                if (mPayData != null) {
                    if (!Kits.Empty.check(mPayData.getPayType())) {
                        if (mPayData.getPayType().equals("wechat")) {
                            mPayData.setPayType("PAY_WEIXIN");
                        } else if (mPayData.getPayType().equals("alipay")) {
                            mPayData.setPayType("PAY_ALIPAY");
                        }
                    }
                    //开启轮询支付订单详情
                    new PayQueryDialog().showPayQueryDialog(mPayData, true);
                } else {
                    // With no stored result, the order number from the intent's data extra is
                    // reported as cancelled; a null intent throws inside the try and is only
                    // logged.
                    Serializable serializable = data.getSerializableExtra("data");
                    if (serializable != null) {
                        PayData result = (PayData) serializable;
                        AwSDKNotifier.payCancelListener(result.orderNum);
                    }
                }
            } catch (Exception ignored) {
                LogTool.e(ignored);
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // The flag is set on every focus change, including focus loss; dialogs and bar hiding
        // happen only when focus is gained.
        Constants.IS_WINDOW_FOCUS_CHANGED = true;
        if (hasFocus) {
            DialogManager.showAllDialogs();
            SystemBarUtil.hideBottomUIMenu(AwSDK.mActivity);
        }
    }

    /**
     * Ad data is reported only when the remote config enables client ad reporting; otherwise it is
     * dropped.
     */
    public void reportAd(@NonNull AdReportData mAdReportData) {
        if (ConfigLoader.isClientAdReport) {
            GameDataReporter.reportAdData(mAdReportData);
        }
    }

    public void reportGame(@NonNull GameReportData mGameReportData) {
        // When role reporting is off, the caller's object itself has its server and role ids
        // blanked, and it is still reported.
        if (!ConfigLoader.isRoleReport) {
            mGameReportData.serverId = "";
            mGameReportData.roleId = "";
        }
        GameDataReporter.reportGameData(mGameReportData);
    }

    public void reportEvent(String eventCode) {
        GameDataReporter.reportEvent(eventCode);
    }

    public void setGameUserDataCallback(@NonNull GameUserDataCallback mGameUserDataCallback) {
        // Callbacks are kept in a single AwSDK field, so a later call replaces the earlier
        // callback; the same holds for the config and prop-exchange methods below.
        AwSDK.gameUserDataCallback = mGameUserDataCallback;
        GameDataReporter.requestGameUserData();
    }

    public void submitRecord(String key, String value) {
        GameDataReporter.submitRecord(key, value);
    }

    public void requestGameConfig(String configKey, @NonNull GameConfigDataCallback callback) {
        AwSDK.gameConfigDataCallback = callback;
        GameDataReporter.requestGameConfig(configKey);
    }

    public void exchangeGameProp(String key, @NonNull ExchangeGamePropCallback callback) {
        AwSDK.exchangeGamePropCallback = callback;
        GameDataReporter.exchangeGameProp(key);
    }

    public void hideFloatBall() {
        // This flag and showFloatBall's reset of it let the float ball helper know whether the
        // game has hidden the ball.
        FloatBallHelper.isGameClose = true;
        FloatBallHelper.get().hideFloatBall();
    }

    public void handlePermissionResult(ArrayList<String> permissions, int requestCode) {
        // Permission results are forwarded only once the DouYin holder reports itself initialized;
        // before that they are dropped.
        if (DouYinApiHolder.initialized) {
            DouYinApiHolder.onPermissionsResult(permissions, requestCode);
        }
    }
}
