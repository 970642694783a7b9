/*
 * Drives SDK login through static methods and volatile flags that the JS bridge, dialogs and
 * network callbacks all read or change. autoLogin picks one path. A stored local token leads to
 * loginByToken; otherwise, depending on loginDialogEnabled and visitorLoginEnabled, it goes to
 * visitor registration, showLogin or WeChatLogin.start. A successful token login goes through
 * saveLoginState, which sets loggedIn and the API token. logout calls resetLoginState, which
 * clears session flags and stored user data, notifies the game, then clears dialogs and shows the
 * login entry again.
 */
package app.ads.reward;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import api.ApiService;
import api.SdkApiClient;
import app.dialog.AlreadyLoginDialog;
import app.dialog.BanDialog;
import app.dialog.IndulgeHintDialog;
import app.dialog.LoginDialog;
import app.dialog.MainLoginDialog;
import app.dialog.NoticeDialog;
import app.dialog.RankBannerDialog;
import app.dialog.RealNameAuthHelper;
import app.dialog.SplashAdHelper;
import app.dialog.UpdateDialog;
import dialog.DialogManager;
import http.HttpError;
import report.GameDataReporter;
import wechat.WeChatLogin;

/**
 * 登录控制类
 */
public class LoginManager {
    //登录时间戳（单位秒）
    public static volatile long loginTimeSeconds;
    //游客登录是否开启
    public static volatile boolean visitorLoginEnabled;
    //是否已经登录(默认未登录)
    public static volatile boolean loggedIn;
    //是否开启登录界面(配置 switch_data.is_show_login，默认未开启；未开启时走微信登录)
    public static volatile boolean loginDialogEnabled;

    /**
     * 自动登录
     */
    public static void autoLogin() {
        // Runs on the main looper. A stored token takes priority over every other path, and only
        // when it is empty does the choice depend on loginDialogEnabled.
        MainLooper.getInstance().post(() -> {
            //获取本地token
            String expirationToken = MMKVUtils.getLocalToken();
            if (!Kits.Empty.check(expirationToken)) {
                loginByToken(AwSDK.mActivity, expirationToken);
                return;
            }

            if (loginDialogEnabled) {
                //已初始化,如果游客登录开启则游客登录,没有开启则弹框
                if (visitorLoginEnabled && !Constants.OAID_IS_RANDOM_CREATE) {
                    // Visitor login also requires that the OAID was not randomly created;
                    // otherwise the login dialog is shown instead.
                    LoginHelper.register(null, null, null, null, "LOGIN_VISITOR", true);
                } else {
                    showLogin(AwSDK.mActivity);
                }
            } else {
                WeChatLogin.start();
            }
        });
    }

    /**
     * 展示登录入口弹框
     */
    public static void showLogin(@NonNull Activity activity) {
        // Closes any progress dialog before the guards, so a spinner is dismissed even when the
        // method then returns without showing anything.
        ProgressDialogUtil.getInstance().close();

        //SDK未就绪时不弹登录框
        if (!SplashAdHelper.splashDone) {
            LogTool.e("SDK_IS_READY false!");
            return;
        }

        //未初始化不允许弹框
        if (!loginDialogEnabled) return;

        MainLooper.getInstance().post(() -> {
            // Stored accounts lead to LoginDialog. With none, one-key login is tried only if
            // LOGIN_TYPE_LIST1 contains LOGIN_ONEKEY and OneKeyLoginHelper.oneKeyEnabled is true;
            // otherwise MainLoginDialog is shown.
            if (!Kits.Empty.check(MMKVUtils.getUserInfoList())) { //有历史登录账号
                new LoginDialog().show(activity);
            } else {
                //登录方式包含一键登录且一键登录可用时使用一键登录,否则显示登录弹框
                if (!Kits.Empty.check(Constants.LOGIN_TYPE_LIST1) && Constants.LOGIN_TYPE_LIST1.contains("LOGIN_ONEKEY") && OneKeyLoginHelper.oneKeyEnabled) {
                    new OneKeyLoginHelper().requestLoginToken(5000);
                } else {
                    new MainLoginDialog().show(activity);
                }
            }
        });
    }

    /**
     * 检查是否已登录（已登录返回false；未登录则提示并退出登录，返回true）
     */
    public static boolean checkLoggedIn() {
        // Returns true when the user is not logged in. An empty stored token or a false loggedIn
        // flag leads to a toast, a logout and a return of true, so callers return early on true.
        if (Kits.Empty.check(MMKVUtils.getToken()) || !loggedIn) {
            ToastUtil.toast(ResourceUtil.getString("aw_no_login"));
            LoginManager.logout();
            return true;
        }
        return false;
    }

    /**
     * 尝试开始登录流程（游客登录或自动登录）
     */
    public static void tryStartLogin() {
        // Proceeds only after splashDone and while isSplashShowing is true.
        if (!SplashAdHelper.splashDone) return;
        if (!SplashAdHelper.isSplashShowing) return;

        //只处理一次
        if (SplashAdHelper.isSplashReady) return;

        // The once-only guard is armed only when loginDialogEnabled is true. With it false,
        // isSplashReady stays false and a later call runs this flow again.
        SplashAdHelper.isSplashReady = loginDialogEnabled;

        //已登录则先重置登录状态
        if (loggedIn) resetLoginState(1);

        // Any existing session has already been reset with type 1. Now a showing ad leads to
        // visitor registration, and anything else leads to autoLogin.
        if (SplashAdHelper.isAdShowing) { //游客登录
            LoginHelper.register(null, null, null, null, "LOGIN_VISITOR", true);
        } else { //否则自动登录
            autoLogin();
        }
    }

    /**
     * token 登录
     *
     * @param expirationToken 本地保存的token
     */
    public static void loginByToken(@NonNull Activity activity, String expirationToken) {
        // Shows a progress dialog, then refreshes the session with the stored token. onNext relies
        // on loginBean.data being present and saves it before reporting the LOGIN_TOKEN channel
        // login.
        ProgressDialogUtil.getInstance().show(activity);
        SdkApiClient.refreshLogin(expirationToken, new BaseHttpListener<LoginResultBean>() {
            @Override
            public void onNext(@NonNull LoginResultBean loginBean) {
                super.onNext(loginBean);
                saveLoginState(loginBean.data);

                ChannelManage.loginChannelReport("LOGIN_TOKEN");

                //已初始化
                if (loginDialogEnabled) {
                    // With the login UI enabled, an AlreadyLoginDialog is shown. Otherwise the
                    // float ball appears and emulator status is checked directly.
                    new AlreadyLoginDialog().show(activity);
                } else {
                    FloatBallHelper.get().showFloatBall();
                    PlayTimeManager.verifyEmulatorStatus();
                }
            }

            @Override
            public void onFail(HttpError error) {
                // When IS_TD is set, a failure only closes the spinner and notifies the
                // refresh-token listener, skipping both the base failure handling and the logout.
                if (Constants.IS_TD) {
                    ProgressDialogUtil.getInstance().close();
                    AwSDKNotifier.notifyRefreshTokenFailListener();
                    return;
                }

                super.onFail(error);
                //401、410、411 不退出登录，其它错误退出登录
                if (error.getType() == 401 || error.getType() == 410 || error.getType() == 411) {
                    if (error.getType() == 410) {
                        // Only 410 opens BanDialog, using ban_time and account from the error
                        // data; 401 and 411 return without a dialog.
                        BanDialog.show(error.getMessage(), error.getData().ban_time, error.getData().account);
                    }
                    return;
                }

                LoginManager.logout();
            }
        });
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // Type 2 is the value passed to the game through notifyUserInfo here, while tryStartLogin
        // passes 1.
        resetLoginState(2);
    }

    /**
     * 重置登录状态，type 回传给游戏
     */
    public static void resetLoginState(int type) {
        // Before splashDone nothing is reset, so logout has no effect at that stage and stored
        // user info stays.
        if (!SplashAdHelper.splashDone) return;

        //重置一些状态值
        UpdateDialog.checkingVersion = false;
        NoticeDialog.blocked = false;
        NoticeDialog.roleId = "";
        NoticeDialog.serverId = "";
        RankBannerDialog.suppressed = false;
        NoticeDialog.notices = null;
        RankBannerDialog.rankingList = null;
        RealNameAuthHelper.pendingAuthDialog = false;
        IndulgeHintDialog.hintPending = false;
        NoticeDialog.loading = false;
        NoticeDialog.dataLoaded = false;
        FloatBallHelper.isLastLoadFloatUrl = false;
        Constants.REPORT_GAME_ID = "";

        // The in-memory flag, the API token and the MMKV user data are cleared before the game is
        // notified. From here until the next login, checkLoggedIn returns true.
        loggedIn = false;
        ApiService.token = "";
        //清除用户信息
        MMKVUtils.logOut();

        PlayTimeManager.verifyEmulatorStatus();

        //通知游戏用户已退出登录
        AwSDKNotifier.notifyUserInfo(null, type);

        // Dialog and float cleanup and the new login prompt run on the main looper. The prompt is
        // skipped when AwSDK.mActivity is destroyed.
        MainLooper.getInstance().post(() -> {
            //清除SDK所有弹框
            DialogManager.clearAllDialogs();

            FloatBallHelper.get().closeAllFloat();

            //重新弹出登录框
            Activity activity = AwSDK.mActivity;
            if (ContextUtil.isDestroy(activity)) return;

            showLogin(activity);
        });
    }

    /** 登录成功后保存用户登录状态 */
    public static void saveLoginState(@NonNull LoginResultBean.DataBean dataBean) {
        // Stored in whole seconds: 1,234,567 ms becomes 1,234 s after integer division.
        loginTimeSeconds = System.currentTimeMillis() / 1000;

        //保存用户信息
        MMKVUtils.saveUserInfo(dataBean, 1);

        loggedIn = true;
        ApiService.token = dataBean.token;
        // Both float-ball close flags are cleared, so a closeFloatBall from an earlier session
        // does not keep the ball hidden.
        FloatBallHelper.isClose = false;
        FloatBallHelper.isGameClose = false;
        SdkApiClient.init();

        //游戏登录数据上报
        GameDataReporter.report();

        SdkApiClient.fetchRechargeGears(false);
    }
}
