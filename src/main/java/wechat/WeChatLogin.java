/*
 * Holds a shared WeChat API client, registered by init, and sends auth, share and mini-program
 * requests through it. Each public sender first checks that WeChat is installed and shows a toast
 * if not. The state value tags an auth request as login or bind. onResp, called from the callback
 * activity, reads it back to choose between binding the account and logging in with the returned
 * code. Share results only produce toasts.
 */
package wechat;

import android.app.Activity;
import android.graphics.Bitmap;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import api.SdkApiClient;
import app.ads.reward.LoginHelper;

/**
 * 微信登录、绑定、分享和拉起小程序。授权结果由微信回调入口交给 onResp。
 */
public class WeChatLogin {
    //授权用途：登录或绑定
    private static final String STATE_LOGIN = "login";
    private static final String STATE_AUTHORIZE = "authorize";

    /**
     * Null until init; the senders rely on isInstalled's null check before using it.
     */
    public static IWXAPI api;

    /**
     * 用 Constants.WX_APP_ID 注册微信
     */
    public static void init(Activity activity) {
        // The third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID, true);
        api.registerApp(Constants.WX_APP_ID);
    }

    /**
     * 微信登录（登录框里选微信，或未开启登录界面时）：没有微信AppId时先获取再登录
     */
    public static void start() {
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            SdkApiClient.shareText(AwSDK.mActivity, "login");
        } else {
            login();
        }
    }

    /**
     * 微信授权登录
     */
    public static void login() {
        sendAuth(STATE_LOGIN);
    }

    /**
     * 微信授权绑定当前账号
     */
    public static void authorize() {
        sendAuth(STATE_AUTHORIZE);
    }

    private static void sendAuth(String state) {
        if (!isInstalled()) return;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat echoes state back in SendAuth.Resp, where onResp compares it with
        // STATE_AUTHORIZE.
        req.state = state;
        api.sendReq(req);
    }

    /**
     * 打开微信，要分享的文字已复制到剪贴板
     */
    public static void shareText() {
        if (!isInstalled()) return;
        api.openWXApp();
    }

    public static void shareUrl(String url, String title, String description, int scene) {
        if (!isInstalled()) return;
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        send(message, scene);
    }

    public static void sharePicture(Bitmap bitmap, int scene) {
        if (!isInstalled()) return;
        send(new WXMediaMessage(new WXImageObject(bitmap)), scene);
    }

    private static void send(WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request; two shares in the same millisecond
        // get the same tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * 拉起小程序
     *
     * @param appId 小程序原始id
     * @param path  页面路径
     * @param type  0 正式版，1 开发版，2 体验版
     */
    public static void startMiniProgram(String appId, String path, int type) {
        if (!isInstalled()) return;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appId;
        req.path = path;
        req.miniprogramType = type;
        api.sendReq(req);
    }

    /**
     * 微信回调入口（wxapi.WXEntryActivity 的 onResp）调用：授权码用于微信登录或绑定
     */
    public static void onResp(BaseResp resp) {
        LogTool.d("微信回调 type:" + resp.getType() + "，errCode:" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                SendAuth.Resp auth = (SendAuth.Resp) resp;
                // Only the exact "authorize" state binds; any other state, including "login", logs
                // in.
                if (STATE_AUTHORIZE.equals(auth.state)) {
                    SdkApiClient.bindWeChat(auth.code);
                } else {
                    // The auth code goes in the fourth argument with the WeChat login type; the
                    // other arguments are null.
                    LoginHelper.login(null, null, null, auth.code, "LOGIN_WEIXIN");
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                // Only an explicit denial gets a toast; a cancel or another auth error is ignored.
                ToastUtil.toast(ResourceUtil.getString("aw_auth_denied"));
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtil.toast(ResourceUtil.getString("aw_share_success"));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.toast(ResourceUtil.getString("aw_share_cancel"));
            } else {
                // Any other failure shows the generic message followed by the SDK's error text.
                ToastUtil.toast(ResourceUtil.getString("aw_send_fail") + resp.errStr);
            }
        }
    }

    /**
     * 微信未安装时提示并返回false
     */
    private static boolean isInstalled() {
        // A null client and a missing app both give the same toast and return false.
        if (api != null && api.isWXAppInstalled()) return true;
        ToastUtil.toast(ResourceUtil.getString("aw_no_install_wechat_hint"));
        return false;
    }
}
