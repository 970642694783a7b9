/*
 * Adapts a channel login and payment SDK (AwSDK) to the host SDK (JyslSDK, DcInit, PrileLorConfig)
 * through one lazily created instance that the host calls for lifecycle, init, login, pay and role
 * events. IninSDK captures the activity, and initChannelSDK then registers the login and pay
 * listeners and starts the privacy prompt, whose agreement marks init done and reports code 1. A
 * channel login stores its result in dataBean and posts account and token to the auth endpoint;
 * the verified reply fills the static PrileLorConfig fields and mUid/mAccount. Pay needs init,
 * dataBean and a verified uid and token, then fetches an order id before calling the channel pay.
 * Outcomes go back through the host result callback as codes 7, 9, 11 and 13.
 */
package com.prilelor.AiWan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.dcproxy.framework.DcInit;
import com.dcproxy.framework.PrileLorConfig;
import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.bean.DcRoleParam;
import com.dcproxy.framework.funHttp.httputil.BaseJsonResponse;
import com.dcproxy.framework.funHttp.httputil.DcHttp;
import com.dcproxy.framework.funHttp.httputil.HttpContract;
import com.dcproxy.framework.httpcontroller.PartnerController;
import com.dcproxy.framework.plugin.DcPublicPlugin;
import com.dcproxy.framework.util.DcLogUtil;
import com.dcproxy.framework.util.DcToast;
import com.dcproxy.framework.util.PlatformConfig;
import com.dcproxy.framework.util.StringUtil;
import com.dcproxy.framework.util.x_2;
import com.dcproxy.openapi.JyslSDK;
import com.prilelor.AiWan.plugin.ProxyPayPlugin;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayExtData;
import com.beldano.sdk.callback.AwPrivacyListener;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance holds the captured activity, the channel login result in dataBean and the
 * last verified uid and account; the verified token itself lives in PrileLorConfig.
 */
public class ProxyPluginSDK {
    /**
     * Set only by IninSDK; the lifecycle forwards skip the channel SDK while it is still null.
     */
    private Activity mActivity;
    private static ProxyPluginSDK INSTANCE;
    private String TAG = "Aiwan-gamehub";
    /**
     * mUid and mAccount start empty and are set after a verified login; neither logout path clears
     * them, so each logout payload carries the last verified values.
     */
    private String mUid = "";
    private String mAccount = "";
    /**
     * Static so every getInstance call, from any thread, shares the same lock.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    private ProxyPluginSDK() {
    }

    /**
     * The null check runs under the lock, so two threads making the first call still get the same
     * instance.
     */
    public static ProxyPluginSDK getInstance() {
        try {
            lock.lock();
            if (INSTANCE == null) {
                INSTANCE = new ProxyPluginSDK();
            }

            return INSTANCE;
        } finally {
            lock.unlock();
        }
    }

    public void attachBaseContext(Context base) {
    }

    /**
     * base is not used; the channel SDK receives the result of x_2.app() instead.
     */
    public void applicationOnCreate(Context base) {
        // 在Application中初始化渠道SDK
        AwSDK.getInstance().initApplication(x_2.app());
    }

    public void initPushSDK(Context base) {
    }

    /**
     * Must run before initChannelSDK and the lifecycle methods, because it captures the activity
     * they pass on; it then starts host initialisation through DcInit.
     */
    public void IninSDK() {
        mActivity = JyslSDK.getInstance().getActivity();
        DcInit.getInstance().beginInit();

    }

    // 初始化渠道SDK
    public void initChannelSDK() {

        // Runs before the listeners are set and before init, so the channel SDK already has the
        // activity when the privacy prompt opens.
        AwSDK.getInstance().onCreate(mActivity);

        AwSDK.getInstance().setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResultBean.DataBean data) {
                // pay and the type 2 and 3 role reports check this field, and startPay reads its
                // account; verification of the token then goes on asynchronously in
                // loginVerifyToken.
                dataBean = data;
                // 将渠道返回的账号和token上传至服务器校验
                SortedMap<String, String> param = new TreeMap<>();
                param.put("ay_account", data.account);
                param.put("ay_token", data.token);
                loginVerifyToken(param);
            }

            @Override
            public void onLogout(int from) {
                // Clearing the channel login makes the next pay call open login; the uid and token
                // in PrileLorConfig are left as they are.
                dataBean = null;
                DcLogUtil.e("logout start");
                JSONObject logoutInfo = new JSONObject();
                try {
                    logoutInfo.put("uid", mUid);            //用户ID
                    logoutInfo.put("account", mAccount); //第三方渠道账号
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PrileLorConfig.getInstance().setIsLogin(false);
                JyslSDK.getInstance().getResultCallback().onResult(7, logoutInfo);
                // Game_Type falls back to "h5" when unset, so by default login reopens at once
                // after a logout.
                if (PlatformConfig.getInstance().getData("Game_Type", "h5").equals("h5")) {
                    login();
                }
            }
        });

        // Each pay outcome maps to a fixed code with a fixed message: 9 success, 11 failure, 13
        // cancel; the order numbers and extras are not passed on.
        AwSDK.getInstance().setPayListener(new PayListener() {
            @Override
            public void onSuccess(String cpOrderNum, String orderNum, String extras) {
                JyslSDK.getInstance().getResultCallback().onResult(9,
                        StringUtil.toJSON("{msg:'支付成功'}"));
            }

            @Override
            public void onFail(String cpOrderNum, String orderNum, String extras, String errMsg) {
                DcLogUtil.d("loginVerifyToken", "errMsg data: "+errMsg );
                JyslSDK.getInstance().getResultCallback().onResult(11,
                        StringUtil.toJSON("{msg:'支付失败'}"));
            }

            @Override
            public void onCancel(String cpOrderNum) {
                JyslSDK.getInstance().getResultCallback().onResult(13,
                        StringUtil.toJSON("{msg:'支付取消'}"));
            }
        });

        //用户协议或隐私政策展示 以及 SDK初始化
        AwSDK.getInstance().init(mActivity, new AwPrivacyListener() {
            @Override
            public void onAgree() {
                // 用户点击同意后执行
                JSONObject initInfo = new JSONObject();
                // The init flag is the first thing pay checks, so payments only proceed once the
                // user has agreed.
                PrileLorConfig.getInstance().setIsInit(true);
                try {
                    initInfo.put("game_id", PrileLorConfig.JYSL_GAMEID);
                    initInfo.put("partner_id", PrileLorConfig.JYSL_PARTNERID);
                    initInfo.put("channel_id", PrileLorConfig.JYSL_CHANNEL_ID);
                    initInfo.put("game_pkg", PlatformConfig.getInstance().getData("JYSL_GAME_PKG", ""));
                    // Code 1 tells the host that init finished, with the configured game, partner,
                    // channel and package IDs.
                    JyslSDK.getInstance().getResultCallback().onResult(1, initInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Nothing is reported and the init flag stays false, so the next pay call runs
            // initChannelSDK again.
            @Override
            public void onReject() {
                // 用户点击拒绝后执行
            }
        });

    }

    /**
     * Null until a channel login succeeds and set back to null by either logout path.
     */
    private LoginResultBean.DataBean dataBean;

    // 调用SDK登录方法
    public void login() {
        DcLogUtil.d("开始登录");
        // The result arrives in the login listener, so initChannelSDK must have run first or no
        // one receives it.
        AwSDK.getInstance().startLogin();
    }

    // 调用SDK退出登录方法
    public void logout() {
        DcLogUtil.d("开始退出");
        DcLogUtil.e("logout start");
        // The payload holds the last verified uid and account, since neither is reset on logout.
        JSONObject logoutInfo = new JSONObject();
        try {
            logoutInfo.put("uid", mUid);            //用户ID
            logoutInfo.put("account", mAccount); //第三方渠道账号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same order as onLogout: the account and the flag are cleared and code 7 is sent before
        // the channel logout call.
        dataBean = null;
        PrileLorConfig.getInstance().setIsLogin(false);
        JyslSDK.getInstance().getResultCallback().onResult(7, logoutInfo);
        AwSDK.getInstance().logout();
        if (PlatformConfig.getInstance().getData("Game_Type", "h5").equals("h5")) {
            login();
        }
    }

    /**
     * Three gates run in order. Without init it starts initChannelSDK and drops this payment, so
     * the caller must pay again after agreement. Without a channel login or a verified uid and
     * token it opens login instead.
     */
    public void pay(final DcPayParam param) {
        if (!PrileLorConfig.getInstance().isInit()) {
            initChannelSDK();
            return;
        }
        // Without a channel login and a verified uid and token, this opens login and drops the
        // payment (the uid and token outlive a logout; the channel login does not).
        if (dataBean == null || PrileLorConfig.sUid == null || TextUtils.isEmpty(PrileLorConfig.sToken)) {
            login();
            return;
        }

        // The order request uses the verified uid; the reply decides whether the channel pay
        // starts.
        ProxyPayPlugin.payOrderId(PrileLorConfig.sUid, param, new PartnerController.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The server's orderId becomes the CP order number that startPay passes to the
                // channel.
                param.setOrderID(jsonObject.optString("orderId"));
                // payType defaults to 1 when absent; 2 and 3 do nothing here, and every other
                // value starts the channel pay, so a reply without payType goes 1 → default →
                // startPay.
                int type = jsonObject.optInt("payType", 1);
                DcLogUtil.d("payType = " + type);
                switch (type) {
                    case 2:
                        break;
                    case 3:
                        break;
                    default:
                        startPay(param);
                        break;
                }
            }

            @Override
            public void onFaile(String msg) {

            }
        });
    }

    // 启动支付
    private void startPay(DcPayParam param) {
        // Reads dataBean.account, which pay checked before it requested the order.
        PayData payData = new PayData();
        // Appending "" turns whatever getPrice returns into its string form for the channel's
        // amount field.
        payData.amount = param.getPrice() + "";                    // 充值金额
        payData.goodsName = param.getProductName();          // 商品名称
        payData.goodsId = param.getProductId();              // 商品ID
        payData.amount_unit = "CNY";                               // 货币单位
        // The callback path ends with the JYSL_GAME_PKG config value, or a fixed default when it
        // is unset, followed by a slash.
        payData.notify_url = "http://sdk.gamehub.example/partner/pay/461/" + PlatformConfig.getInstance().getData("JYSL_GAME_PKG", "ttzg_lyawlmzhaz_MA") + "/";                          // 支付回调
        payData.orderNum = param.getOrderID();                               // CP方订单号
        payData.site_uid = dataBean.account;                                 // 用户账号标识（SDK的account）

        PayExtData payExtData = new PayExtData();
        payExtData.server_id = param.getServerId();                       // 角色所在的渠道服区ID
        payExtData.role_id = param.getRoleId();                           // 角色ID
        // Server and role IDs travel as one JSON string in ext, while the caller's extension goes
        // unchanged into extras_params.
        payData.ext = FastJsonUtils.toJson(payExtData);                      // 透传参数
        payData.extras_params = param.getExtension();
        AwSDK.getInstance().pay(payData); // 调用支付接口
    }


    /**
     * 开始检查更新
     */
    public void CheckUpdateStart() {
    }

    /**
     * 检查更新完成
     */
    public void CheckUpdateFinish() {
    }

    /**
     * 点击进入游戏按钮
     */
    public void ClickEnterGameButton() {
    }

    /**
     * 执行到达角色页逻辑
     */
    public void arriveRole() {

    }

    /**
     * 执行进入游戏逻辑
     */
    public void enterGame() {
        // The channel is told that the main game is entered before the type 3 report goes out.
        AwSDK.getInstance().enterGameMain();
        submitUserInfo(PrileLorConfig.onEnterRoleInfo, 3);
    }

    /**
     * 创建角色
     */
    public void createRole() {
        // Type 1 goes through the channel's own gameReport, which is still tagged "entersvr".
        submitUserInfo(PrileLorConfig.onCreateRoleInfo, 1);
    }


    /**
     * 角色升级
     */
    public void roleUpLevel() {
        // Type 2 adds the role power to the posted report.
        submitUserInfo(PrileLorConfig.onLevelUpRoleInfo, 2);
    }

    /**
     * Type 1 reports through the channel SDK, types 2 and 3 post to the report URL while a channel
     * login holds (they carry its account), and any other type sends nothing.
     */
    private void submitUserInfo(final DcRoleParam dcRoleParam, int type) {
        if (type == 1) {
            try {
                GameReportData data = new GameReportData();
                data.roleId = dcRoleParam.getRoleId();//角色ID
                // A null or non-numeric create time throws NumberFormatException, which the catch
                // below absorbs, so no report is sent.
                data.regTime = Long.parseLong(dcRoleParam.getRoleCreateTime());//角色创建时间
                // Seconds since the epoch: 1,700,000,000,123 ms becomes 1,700,000,000.
                data.time = System.currentTimeMillis() / 1000;
                data.nickName = dcRoleParam.getRoleName();//角色昵称
                data.serverId = dcRoleParam.getServerId();//角色所在区服ID
                data.reportType = "entersvr";
                AwSDK.getInstance().gameReport(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if ((type == 2 || type == 3) && dataBean != null) {
            SortedMap<String, String> param = new TreeMap<>();
            param.put("server_id", dcRoleParam.getServerId());     // 区服Id
            param.put("role_id", dcRoleParam.getRoleId());         // 角色Id
            param.put("account", dataBean.account);      // 渠道账号
            // Appending "" turns the role level into the string the parameter map needs.
            param.put("rolelevel", dcRoleParam.getRoleLevel() + "");       // 角色等级
            param.put("nickname", dcRoleParam.getRoleName());       // 角色名称
            // Only 2 or 3 can reach this switch, so exactly one event type is always added.
            switch (type) {
                case 2:
                    param.put("rolepower", dcRoleParam.getRolePower());       // 战力
                    param.put("eventtype", "levelup");     //事件类型
                    break;
                case 3:
                    param.put("eventtype", "entersvr");     //事件类型
                    break;
            }

            // The URL ends with the same game package value as the pay callback; the reply is only
            // logged.
            DcHttp.url("https://sdkdata.gamehub.example/partner/data/report/461/" + PlatformConfig.getInstance().getData("JYSL_GAME_PKG", "ttzg_lyawlmzhaz_MA"))
                    .param(param)
                    .post(new BaseJsonResponse() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            DcLogUtil.d("loginVerifyToken", "onSuccess data: "+jsonObject);
                        }

                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                        }

                        @Override
                        public void onFail(JSONObject jsonObject) {
                            DcLogUtil.d("loginVerifyToken", "onSuccess data: "+jsonObject );
                        }

                        @Override
                        public void onMessage(String info) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    public void openIdCheck() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded even when mActivity is null, unlike the activity-based lifecycle calls below.
        AwSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {

        // Each activity-based forward is skipped until IninSDK has captured the activity.
        if (mActivity != null) {
            AwSDK.getInstance().onStart(mActivity);
        }
    }

    public void onPause() {
        if (mActivity != null) {
            AwSDK.getInstance().onPause(mActivity);
        }
    }

    public void onResume() {
        if (mActivity != null) {
            AwSDK.getInstance().onResume(mActivity);
        }
    }

    public void onNewIntent(Intent intent) {
        AwSDK.getInstance().onNewIntent(intent);
    }

    public void onStop() {
        if (mActivity != null) {
            AwSDK.getInstance().onStop(mActivity);
        }
    }

    public void onDestroy() {
        if (mActivity != null) {
            AwSDK.getInstance().onDestroy(mActivity);
        }
    }

    public void onRestart() {
        if (mActivity != null) {
            AwSDK.getInstance().onRestart(mActivity);
        }
    }

    public boolean onBackPressed() {
        // The channel's exit dialog decides; on confirm the activity is finished and the process
        // ends, and on cancel nothing happens.
        AwSDK.getInstance().exit(mActivity, new ExitListener() {
            @Override
            public void onSuccess() {
                mActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());//结束当前进程，从而实现退出应用
                System.exit(0);
            }

            @Override
            public void onCancel() {
            }
        });
        // Always true, so the host treats every back press as handled whatever the user picks in
        // the dialog.
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
    }


    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void showFloat() {
    }

    public void closeFloat() {
    }

    public void showTips(boolean show) {
    }

    public void showMarqueeView(JSONObject jo) {
    }

    /**
     * Posts the channel account and token to the host auth endpoint; only a successful reply marks
     * the user as logged in.
     */
    private void loginVerifyToken(SortedMap<String, String> param) {

        DcHttp.url(HttpContract.SDK_AUTHLOGIN)
                .param(param)
                .post(new BaseJsonResponse() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        DcLogUtil.d("loginVerifyToken", "onSuccess data: "+data);
                        // The reply is handled on the UI thread of the host activity, where the
                        // host plugin receives the raw data first.
                        JyslSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // getString throws when user_id or token is missing, which
                                    // skips the remaining assignments and the login flag; fields
                                    // set before the throw keep their new values.
                                    DcPublicPlugin.getInstance().loginSuccessData(data);
                                    // The one user_id fills uid, account and new uid alike;
                                    // username uses optString, so it becomes an empty string when
                                    // absent.
                                    PrileLorConfig.sUid = data.getString("user_id");
                                    PrileLorConfig.sAccount =  data.getString("user_id");
                                    PrileLorConfig.sNewUid = data.getString("user_id");
                                    PrileLorConfig.sToken = data.getString("token");
                                    PrileLorConfig.sUserName = data.optString("username");

                                    // 登录成功
                                    mUid = PrileLorConfig.sUid;
                                    mAccount = PrileLorConfig.sAccount;
                                    PrileLorConfig.getInstance().setIsLogin(true);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {

                    }

                    @Override
                    public void onFail(JSONObject object) {
                        // The server message is logged when present; for h5 games login reopens so
                        // the user can try again.
                        DcLogUtil.e("loginVerifyToken", "onFaile msg: " + (object != null && object.has("msg") ? object.optString("msg") : ""));
                        if (PlatformConfig.getInstance().getData("Game_Type", "h5").equals("h5")) {
                            login();
                        }
                    }

                    @Override
                    public void onMessage(String info) {
                        // Any message text from the server is shown to the user as a toast.
                        DcToast.showMessage(JyslSDK.getInstance().getActivity(), info);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
