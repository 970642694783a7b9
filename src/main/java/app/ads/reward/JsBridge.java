/*
 * Exposes Android actions to H5 pages loaded in a WebView. Each @JavascriptInterface method logs
 * its call and then does one of three things: it reads or writes the user info stored through
 * MMKVUtils, it calls SdkApiClient, or it opens an SDK dialog. Many calls that open dialogs or
 * touch views are posted to MainLooper, because the WebView invokes these methods off the main
 * thread. Several of those first call LoginManager.checkLoggedIn and stop when it returns true.
 * The activity field is set by the one-argument constructor and serves as the context for progress
 * dialogs, browser and app launches, sharing and the pay-page actions.
 */
package app.ads.reward;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.BasicInfoBean;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.QueryUserInfoBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.ui.activity.WebPayActivity;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import api.SdkApiClient;
import app.dialog.AccountAliasDialog;
import app.dialog.AlterPasswordHelper;
import app.dialog.BindPhoneDialog;
import app.dialog.GameWebDialog;
import app.dialog.SwitchAccountDialog;
import app.dialog.UserInfoDialog;
import dialog.DialogManager;
import wechat.WeChatLogin;

public class JsBridge {

    /**
     * Host activity for dialogs, launches and the pay-page actions. It stays null with the
     * no-argument constructor, in which case payActivityGoBack and payActivityClose do nothing.
     */
    public Activity activity;

    public JsBridge() {
    }

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    /*************************  JavaScript API 供 H5 调用 (JS -> Android)   ********************************/

    @JavascriptInterface
    public static String getBasicInfo() {
        LogTool.w("aw_h5js");

        // Builds the JSON the page reads for identity and device data. Account and token stay
        // unset when no user info is stored, while channel, device IDs and app IDs are filled in
        // regardless.
        BasicInfoBean basicInfoBean = new BasicInfoBean();
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null) {
            basicInfoBean.account = dataBean.account;
            basicInfoBean.token = dataBean.token;
        }
        basicInfoBean.channelId = ChannelManage.channelId;
        basicInfoBean.IMEI = Constants.IMEI;
        basicInfoBean.IMEI2 = Constants.IMEI2;
        basicInfoBean.oaid = Constants.OAID;
        // Joins three parts with '&'. For versionName 1.0 and versionCode 5, the page receives
        // "1.0&5&3.2.2".
        basicInfoBean.versionName = Kits.Package.getVersionName() + "&" + Kits.Package.getVersionCode() + "&3.2.2";
        basicInfoBean.packageName = DeviceUtil.getPackageName();
        basicInfoBean.appId = Constants.APP_ID;
        basicInfoBean.channelAppId = ChannelManage.appId;
        basicInfoBean.channelType = ChannelManage.channelType;

        return FastJsonUtils.toJson(basicInfoBean);
    }

    @JavascriptInterface
    public static String getPayData() {
        LogTool.w("aw_h5js");

        // When WebPayActivity holds no pay data, the page receives an empty string instead of a
        // JSON object.
        if (WebPayActivity.payData != null) {
            return FastJsonUtils.toJson(WebPayActivity.payData);
        }
        return "";
    }

    @JavascriptInterface
    public void callBackFloatUrl(String message) {
        LogTool.w("aw_h5js", message);
    }

    @JavascriptInterface
    public void awCoinRecharge(String message) {
        LogTool.w("aw_h5js", message);

        //限制点击过快
        if (ClickUtils.isFastClick(1000)) {
            return;
        }

        // Recharge needs stored user info; without it the message is ignored. The page's JSON is
        // parsed into PayData, and a parse failure is only logged before returning.
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null) {
            PayData payData = null;
            try {
                payData = FastJsonUtils.toObj(message, PayData.class);
            } catch (Exception e) {
                LogTool.e(e);
            }
            if (payData == null) {
                LogTool.e("payData is null!");
                return;
            }
            // Currency, the H5 flag and site_uid are overwritten here, so site_uid always comes
            // from the stored account, whatever the page sent.
            payData.amount_unit = "CNY";
            payData.setH5(true);
            payData.site_uid = dataBean.account;
            String payType = payData.getPayType();
            // Only PAY_WEIXIN checks isWXInstalled; any other pay type checks isAliPayInstalled.
            // When the chosen app is missing, the request is dropped without a message to the
            // page.
            boolean isPayEnable = payType.equals("PAY_WEIXIN") ? Kits.Package.isWXInstalled() : Kits.Package.isAliPayInstalled();
            if (isPayEnable) {
                SdkApiClient.pay(payType, payData);
            }
        }
    }

    @JavascriptInterface
    public void payActivityGoBack() {
        LogTool.w("aw_h5js");

        if (activity != null) {
            // Compares exact classes, so a subclass of WebPayActivity does not match and the call
            // does nothing.
            if (activity.getClass().equals(WebPayActivity.class)) {
                ((WebPayActivity) activity).goBackOrFinish();
            }
        }
    }

    @JavascriptInterface
    public void payActivityClose() {
        LogTool.w("aw_h5js");

        if (activity != null) {
            if (activity.getClass().equals(WebPayActivity.class)) {
                activity.finish();
            }
        }
    }

    @JavascriptInterface
    public void isCertification() {
        LogTool.w("aw_h5js");

        // Posted to the main looper because it shows a progress dialog. The login check runs there
        // too, so its toast and logout also happen on that thread.
        MainLooper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (LoginManager.checkLoggedIn()) return;

                ProgressDialogUtil.getInstance().show(activity);

                SdkApiClient.queryUserInfo(new BaseHttpListener<QueryUserInfoBean>() {
                    @Override
                    public void onNext(QueryUserInfoBean queryUserInfoBean) {
                        super.onNext(queryUserInfoBean);

                        // Cert info is applied only when the server reports is_cert == 1. Any
                        // other value, a null response or null data leaves PlayTimeManager
                        // untouched.
                        if (queryUserInfoBean != null && queryUserInfoBean.data != null) {
                            QueryUserInfoBean.DataBean dataBean = queryUserInfoBean.data;
                            if (dataBean.is_cert == 1) {
                                PlayTimeManager.applyCertInfo(dataBean.is_adult, dataBean.sex, dataBean.age, dataBean.birth_date, dataBean.left_play_time, dataBean.msg);
                            }
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void showHintMsg() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> new UserInfoDialog().show());
    }

    @JavascriptInterface
    public void exit() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> {
            // Dismisses the game web dialog by its class name, then asks the server for notices.
            DialogManager.dismissDialog(GameWebDialog.class.getName());
            SdkApiClient.fetchNotice();
        });
    }

    @JavascriptInterface
    public void changePassword() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> {
            if (LoginManager.checkLoggedIn()) return;
            new AlterPasswordHelper().showDialog();
        });
    }

    @JavascriptInterface
    public void syncPassWord(String passWord) {
        LogTool.w("aw_h5js");

        // Overwrites the stored pwd with the value sent by the page. Nothing is saved when no user
        // is stored.
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null) {
            dataBean.pwd = passWord;
            MMKVUtils.saveUserInfo(dataBean);
        }
    }

    @JavascriptInterface
    public void setAccountAlias() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> new AccountAliasDialog().show());
    }

    @JavascriptInterface
    public void changeLogin() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> {
            if (LoginManager.checkLoggedIn()) return;
            SwitchAccountDialog.showSwitchDialog();
        });
    }

    @JavascriptInterface
    public void bindPhone() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> {
            if (LoginManager.checkLoggedIn()) return;
            ProgressDialogUtil.getInstance().show(activity);

            SdkApiClient.queryUserInfo(new BaseHttpListener<QueryUserInfoBean>() {
                @Override
                public void onNext(QueryUserInfoBean queryUserInfoBean) {
                    super.onNext(queryUserInfoBean);

                    // Toasts and stops only when data reports is_bind_mobile == 1. A null response
                    // or null data falls through to the bind dialog.
                    if (queryUserInfoBean != null) {
                        QueryUserInfoBean.DataBean dataBean = queryUserInfoBean.data;
                        if (dataBean != null && dataBean.is_bind_mobile == 1) {
                            ToastUtil.toast(ResourceUtil.getString("aw_phone_is_bind"));
                            return;
                        }
                    }

                    new BindPhoneDialog().showPhoneBinding();
                }
            });
        });
    }

    @JavascriptInterface
    public void syncBindPhone(String mobile) {
        LogTool.w("aw_h5js");

        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null) {
            dataBean.is_bind_mobile = 1;
            // Masks the middle four of eleven digits, so "12345678901" becomes "123****8901".
            // replaceAll masks every non-overlapping 11-digit run, and a number with fewer digits
            // is stored unchanged.
            dataBean.mobile = mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            MMKVUtils.saveUserInfo(dataBean);
        }
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        LogTool.w("aw_h5js", url);

        MainLooper.getInstance().post(() -> openBrowserUrl(url));
    }

    private void openBrowserUrl(String url) {
        Kits.App.openBrowser(activity, url);
    }

    @JavascriptInterface
    public void startApplication(String packageName, String cls) {
        LogTool.w("aw_h5js", cls);

        MainLooper.getInstance().post(() -> startAppPackage(packageName, cls));
    }

    private void startAppPackage(String packageName, String cls) {
        Kits.App.startApplication(activity, packageName, cls);
    }

    @JavascriptInterface
    public void startMiniProgram(String appId, String path, int type) {
        LogTool.w("aw_h5js", "userName:" + appId + ",path:" + path + ",type:" + type);

        MainLooper.getInstance().post(() -> startMiniProgramPath(appId, path, type));
    }

    private void startMiniProgramPath(String appId, String path, int type) {
        if (LoginManager.checkLoggedIn()) return;
        // With no WX_APP_ID configured, the launch goes through SdkApiClient.shareUrl under the
        // "start_mini_program" action with an empty fourth argument. Otherwise WeChatLogin opens
        // the mini program directly.
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkApiClient.shareUrl(activity, "start_mini_program", appId, path, "", type);
        } else {
            WeChatLogin.startMiniProgram(appId, path, type);
        }
    }

    @JavascriptInterface
    public void share(String type) {
        LogTool.w("aw_h5js", type);

        // Runs on the thread the WebView calls from, unlike the posted actions. ShareHelper
        // receives an empty string as its third argument.
        ShareHelper.shareToApp(activity, type, "");
    }

    @JavascriptInterface
    public void weChatShareUrl(String url, String title, String description, int scene) {
        LogTool.w("aw_h5js", url);

        ShareHelper.shareUrl(activity, url, title, description, scene);
    }

    @JavascriptInterface
    public void weChatSharePicture(String imgUrl, int scene) {
        LogTool.w("aw_h5js", imgUrl);

        ShareHelper.shareImageUrl(activity, imgUrl, scene);
    }

    @JavascriptInterface
    public void bindWX() {
        LogTool.w("aw_h5js");

        MainLooper.getInstance().post(() -> bindWeChat());
    }

    private void bindWeChat() {
        if (LoginManager.checkLoggedIn()) return;
        // Uses the same fallback as startMiniProgramPath: without WX_APP_ID, authorization goes
        // through SdkApiClient.shareText with the "authorize" action.
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkApiClient.shareText(activity, "authorize");
        } else {
            WeChatLogin.authorize();
        }
    }

    @JavascriptInterface
    public void toast(String message) {
        LogTool.w("aw_h5js", message);

        ToastUtil.toast(message);
    }

    @JavascriptInterface
    public void reportEvent(String message) {
        LogTool.w("aw_h5js", message);

        // A parse failure is logged and the event is dropped. A parsed event is handed to
        // MMKVUtils.saveEventData, and nothing is sent to the server from this method.
        EventData.EventsBean eventsBean = null;
        try {
            eventsBean = FastJsonUtils.toObj(message, EventData.EventsBean.class);
        } catch (Exception e) {
            LogTool.e(e);
        }
        if (eventsBean == null) {
            LogTool.e("eventsBean is null!");
            return;
        }
        MMKVUtils.saveEventData(eventsBean);
    }

    @JavascriptInterface
    public void closeWebView() {
        LogTool.w("aw_h5js");

        FloatBallHelper.get().closeDialog();
    }

    @JavascriptInterface
    public void showFloatBall() {
        LogTool.w("aw_h5js");

        // isClose is cleared before the ball is shown; closeFloatBall sets it back to true before
        // hiding the ball.
        FloatBallHelper.isClose = false;
        FloatBallHelper.get().showFloatBall();
    }

    @JavascriptInterface
    public void loginFailure() {
        LogTool.w("aw_h5js");

        // Toast and logout run on the main looper. LoginManager.logout resets the session and then
        // shows the login entry again.
        MainLooper.getInstance().post(() -> {
            ToastUtil.toast(ResourceUtil.getString("aw_login_lose"));
            LoginManager.logout();
        });
    }

    @JavascriptInterface
    public void closeFloatBall() {
        LogTool.w("aw_h5js");

        FloatBallHelper.isClose = true;
        FloatBallHelper.get().hideFloatBall();
    }

    @JavascriptInterface
    public void setPayDataResult(String message) {
        LogTool.w("aw_h5js");
        LogTool.d("h5下单结果:" + message);

        // An empty message is ignored. The parsed order is kept both in MMKV and in
        // Constants.H5_PAY_RESULT.
        if (!Kits.Empty.check(message)) {
            PayData payData = FastJsonUtils.toObj(message, PayData.class);
            if (payData != null) {
                MMKVUtils.savePayIndent(payData);
                Constants.H5_PAY_RESULT = payData;
            }
        }
    }

    @JavascriptInterface
    public void queryRollMsg() {
        LogTool.w("aw_h5js");

        // Roll messages are fetched only when RollMsgView.rollEnabled is set; otherwise the call
        // returns without doing anything.
        if (!RollMsgView.rollEnabled) return;
        SdkApiClient.fetchRollMsg(true);
    }

}
