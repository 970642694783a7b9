/*
 * Builds signed request parameters, sends login, registration and WeChat phone-binding requests to
 * the server, and applies a successful result to app state. login and register post to the main
 * looper, copy a share code from the clipboard into the static shareCode, build the parameters and
 * subscribe to the API call; a non-null result goes to onLoginSuccess. shareCode and bindVisitor
 * are static state read while the parameters are built, so they must be set before a request is
 * built. Failure type 406 opens the bind-phone dialog and 410 opens the ban dialog.
 */
package app.ads.reward;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.ShareCodeData;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.snail.antifake.jni.EmulatorDetectUtil;

import api.ApiService;
import app.dialog.BanDialog;
import app.dialog.BindPhoneDialog;
import dialog.DialogManager;
import http.HttpError;
import http.RxSchedulers;

import java.util.HashMap;

public class LoginHelper {

    /**
     * 分享码
     */
    public static String shareCode = "";

    /**
     * 绑定游客
     */
    public static boolean bindVisitor;

    /**
     * 创建登陆参数
     */
    public static HashMap buildParams(String account, String mobile, String wx, String sessionId, String loginType) {
        // Takes the same arguments in the same order and returns the same map, typed as a raw
        // HashMap.
        return buildRequestParams(account, mobile, wx, sessionId, loginType);
    }

    /**
     * Optional fields are added only when Kits.Empty.check finds them non-empty; the app and
     * device fields below are added on every call.
     */
    public static HashMap<String, String> buildRequestParams(String account, String mobile, String wx, String sessionId, String loginType) {
        HashMap<String, String> params = new HashMap<String, String>();
        // 账号
        if (!Kits.Empty.check(account)) {
            params.put("account", account);
        }
        // 手机号
        if (!Kits.Empty.check(mobile)) {
            params.put("phone", mobile);
        }
        // 微信或密码
        if (!Kits.Empty.check(wx)) {
            // An empty loginType sends wx under "wx", as in the bind-phone call that passes "" and
            // the open id; any other login type sends it under "password".
            if (TextUtils.isEmpty(loginType)) {
                params.put("wx", wx);
            } else {
                params.put("password", wx);
            }
        }
        // 登录类型
        if (!Kits.Empty.check(loginType)) {
            // ext and bind_visitor are only added when loginType is non-empty, so the bind-phone
            // request never carries the share code or the visitor flag.
            params.put("login_type", loginType);
            if (!Kits.Empty.check(shareCode)) {
                String shareCodeJson = FastJsonUtils.toJson(new ShareCodeData(shareCode));
                params.put("ext", shareCodeJson);
            }
            //绑定游客
            if (bindVisitor) {
                params.put("bind_visitor", "1");
            }
        }
        // 验证码或session_id
        if (!Kits.Empty.check(sessionId)) {
            // Example: one-key login passes the auth token as sessionId with "LOGIN_ONEKEY", so it
            // goes out as session_id; the bind-phone call passes loginType "", which matches
            // neither value, so its sessionId goes out as captcha.
            if (loginType.equals("LOGIN_WEIXIN") ||
                    loginType.equals("LOGIN_ONEKEY")) {
                params.put("session_id", sessionId);
            } else {
                params.put("captcha", sessionId);
            }

        }
        // 其他
        params.put("sdk_version", "3.2.2");
        params.put("app_version", Kits.Package.getVersionName());
        params.put("app_id", Constants.APP_ID);
        params.put("imei", Constants.IMEI);
        params.put("imei2", Constants.IMEI2);
        params.put("oaid", Constants.OAID);
        params.put("ipv4", Constants.IPV4);
        params.put("ipv6", Constants.IPV6);
        params.put("android_id", DeviceUtil.getAndroidId());
        params.put("mac", DeviceUtil.getMac());
        params.put("isp", DeviceUtil.getProvidersName());
        params.put("machine_name", Build.MODEL);
        params.put("network", DeviceUtil.GetNetworkType());
        params.put("os", "android");
        params.put("package_name", DeviceUtil.getPackageName());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // An empty channel id is sent as "0".
        params.put("channel_id", Kits.Empty.check(ChannelManage.channelId) ? "0" : ChannelManage.channelId);
        params.put("is_simulator", "" + EmulatorDetectUtil.a(AwSDK.mActivity));
        // sign参数
        params.put("sign", MD5Util.md5Encode(HttpUtil.getParamStr(Kits.sortMapByKey(params)) + Constants.APP_KEY));

        // sign is the MD5 of the key-sorted parameter string followed by APP_KEY, so it covers
        // every entry put before it; an entry added to the returned map later is not covered.
        return params;
    }

    /**
     * Shows the progress dialog at once, then reads the clipboard, builds the parameters and sends
     * the request inside a runnable posted to the main looper, so a clipboard share code is in
     * shareCode before buildParams reads it.
     */
    public static void login(final String account, final String wx, final String phoneNum, final String sessionId, final String loginType) {

        // 显示登录弹框
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 检测分享码
                readShareCodeFromClipboard();
                // 请求登录接口
                HashMap params = buildParams(account, phoneNum, wx, sessionId, loginType);
                ApiService.get().getLoginResult(params).compose(RxSchedulers.applySchedulers()).compose(RxSchedulers.handleResult()).subscribe(new BaseHttpListener<LoginResultBean>() {
                    @Override
                    public void onNext(LoginResultBean info) {
                        super.onNext(info);
                        // 一键登录后关闭loading状态，并关闭授权页
                        if (loginType.equals("LOGIN_ONEKEY")) {
                            // A one-key login closes the auth page with true, so the page only
                            // closes and no fallback dialog opens before the result is handled.
                            OneKeyLoginHelper.quitLoginPage(true);
                        }
                        // 登录回调
                        if (info == null) {
                            ToastUtil.toast(ResourceUtil.getString("aw_user_data_empty"));
                            return;
                        }

                        onLoginSuccess(info.data, true);
                    }

                    @Override
                    public void onFail(HttpError error) {
                        // 微信授权登录，需要绑定手机号，请求服务端后弹出绑定手机号弹框
                        if (error.getType() == 406 && loginType.equals("LOGIN_WEIXIN")) {
                            // Returns before super.onFail, so the base failure handling is skipped
                            // while the bind-phone dialog takes over with the server's bind info.
                            new BindPhoneDialog().showBindDialog(true, error.getBindInfo());
                            return;
                        }
                        if (loginType.equals("LOGIN_ONEKEY")) {
                            // A failed one-key login closes the page with false, which opens
                            // MainLoginDialog when DialogManager holds no dialogs.
                            OneKeyLoginHelper.quitLoginPage(false);
                        }
                        if (error.getType() == 410) {
                            // After the ban dialog opens, super.onFail still runs its base failure
                            // handling.
                            BanDialog.show(error.getMessage(), error.getBanInfo().ban_time, error.getBanInfo().account);
                        }
                        super.onFail(error);
                    }
                });
            }
        });
    }

    public static void bindPhoneForWeixin(String phoneNumber, String sessionId, String openId, final BaseHttpListener<LoginResultBean> httpListener) {

        // A fast repeat click returns silently, before the loading dialog is shown.
        if (ClickUtils.isFastClick()) {
            LogTool.e("登录防爆点击");
            return;
        }
        // 显示登录loading
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        // With an empty account and login type, buildRequestParams sends openId as wx and
        // sessionId as captcha.
        HashMap<String, String> params = buildRequestParams("", phoneNumber, openId, sessionId, "");
        ApiService.get().WXLoginBindPhone(params).compose(RxSchedulers.applySchedulers()).compose(RxSchedulers.handleResult()).subscribe(new BaseHttpListener<LoginResultBean>() {
            @Override
            public void onNext(LoginResultBean info) {
                super.onNext(info);
                if (info == null) {
                    ToastUtil.toast(ResourceUtil.getString("aw_user_data_empty"));
                    return;
                }

                if (httpListener != null) {
                    // The caller's listener gets the result before onLoginSuccess applies it.
                    httpListener.onNext(info);
                }

                onLoginSuccess(info.data, true);
            }
        });
    }

    /**
     * Follows the same flow as login against the register endpoint; showLoginOnError picks the
     * failure path.
     */
    public static void register(final String account, final String wx, final String phoneNum, final String sessionId, final String loginType, final boolean showLoginOnError) {
        // 显示登录弹框
        ProgressDialogUtil.getInstance().show(AwSDK.mActivity);
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 检测分享码
                readShareCodeFromClipboard();
                // 请求注册接口
                HashMap params = buildParams(account, phoneNum, wx, sessionId, loginType);
                ApiService.get().getRegisterResult(params).compose(RxSchedulers.applySchedulers()).compose(RxSchedulers.handleResult()).subscribe(new BaseHttpListener<LoginResultBean>() {
                    @Override
                    public void onNext(LoginResultBean info) {
                        super.onNext(info);
                        // 注册回调
                        if (info == null) {
                            ToastUtil.toast(ResourceUtil.getString("aw_user_data_empty"));
                            return;
                        }

                        onLoginSuccess(info.data, true);
                    }

                    @Override
                    public void onFail(HttpError error) {
                        super.onFail(error);
                        // super.onFail runs first. When showLoginOnError is set, the login UI
                        // reopens and a 410 ban dialog is not shown; only without the flag does
                        // 410 open it.
                        if (showLoginOnError) {
                            LoginManager.showLogin(AwSDK.mActivity);
                        } else if (error.getType() == 410) {
                            BanDialog.show(error.getMessage(), error.getBanInfo().ban_time, error.getBanInfo().account);
                        }

                    }
                });
            }
        });
    }

    /**
     * Reads the clipboard only while shareCode is empty, so the first code found stays for the
     * life of the process. Content without the "awsdk_share:" prefix is ignored. Example:
     * "awsdk_share:AB12" sets shareCode to "AB12".
     */
    public static void readShareCodeFromClipboard() {
        //未读过
        if (Kits.Empty.check(shareCode)) {
            //检测剪贴板中的分享码
            String clipboardContent = Kits.App.getClipboardContent(AwSDK.mActivity);
            if (!Kits.Empty.check(clipboardContent) && clipboardContent.startsWith("awsdk_share:")) {
                shareCode = clipboardContent.replace("awsdk_share:", "");
            }

        }
    }

    public static void onLoginSuccess(@NonNull LoginResultBean.DataBean data, boolean showToast) {
        //保存登录状态
        LoginManager.saveLoginState(data);

        // 登录网页浮窗
        FloatBallHelper.get().webViewReLoad();

        // 上报登陆状态
        ChannelManage.loginChannelReport(data.type);

        // A new_user value of 1 marks a registration and any other value counts as a login.
        // Example: new_user 1 gives the toast aw_reg plus aw_success and a register channel
        // report.
        boolean loginNotReg = data.new_user != 1;
        if (showToast) {
            ToastUtil.toast((loginNotReg ? ResourceUtil.getString("aw_login") : ResourceUtil.getString("aw_reg")) + ResourceUtil.getString("aw_success"));
        }
        //注册 渠道通知
        if (!loginNotReg) {
            ChannelManage.registerChannelReport(data.type);
        }

        // Login dialogs close before the float ball is shown.
        DialogManager.closeLoginDialogs();

        // 显示用户悬浮球
        FloatBallHelper.get().showFloatBall();

        // Called at the end of each success, after the UI updates above.
        PlayTimeManager.verifyEmulatorStatus();
    }



}
