/*
 * Turns the server's SDK configuration into the static state that the rest of the SDK reads, and
 * fetches that configuration over the network. fetchConfig signs a request, asks the server for
 * the config and, on a valid reply, passes it to applyConfig. It then either shows the privacy
 * dialog or caches the config and requests permissions. If the request fails, it applies the
 * cached copy instead. applyConfigData writes each section into static fields. A missing optional
 * section leaves the values from an earlier call in place, so results can depend on which configs
 * were applied before.
 */
package app.ads.reward;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.floatball.floatballview.RollMsgView;
import com.beldano.sdk.ui.activity.WebPayActivity;
import com.beldano.sdk.ui.view.DockingView;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.PermissionsUtil;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.xxeta.XXTeaUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import api.ApiService;
import api.SdkApiClient;
import app.dialog.BindPhoneDialog;
import app.dialog.DefaultPayHandler;
import app.dialog.DialogFlags;
import app.dialog.GameWebDialog;
import app.dialog.PrivacyDialog;
import app.dialog.RealNameAuthHelper;
import app.dialog.UpdateDialog;
import floating.FloatConfig;
import http.HttpError;
import http.RxSchedulers;
import floatmenu.FloatManager;

/**
 * @desc 全局配置加载器
 */
public class ConfigLoader {

    /**
     * 通用开关
     */
    public static volatile boolean isRoleReport;
    public static volatile boolean isClientAdReport;
    public static volatile boolean isNoNetwork;
    public static volatile boolean isCrashLog;

    /**
     * Only delegates to applyConfigData, which does all the work.
     */
    public static void applyConfig(SdkConfigBean.DataBean data) {
        applyConfigData(data);
    }

    /**
     * Both shown callers pass data only after checking that name_auth and its name_auth_strategy
     * are non-empty. That matters because the name_auth section below is read without a null
     * check, unlike the other sections.
     */
    public static void applyConfigData(@NonNull SdkConfigBean.DataBean data) {
        // 小游戏
        GameWebDialog.active = data.is_minigame == 1;
        // 显示隐私弹窗
        Constants.IS_SHOW_FIRST_START_DIALOG = data.is_privacy_modal == 1;
        // 登录方式设置
        Constants.LOGIN_TYPE_LIST1 = data.login_type1;
        Constants.LOGIN_TYPE_LIST2 = data.login_type2;
        // 获取一键登录参数秘钥
        SdkConfigBean.DataBean.ClientOnekeyBean clientKeyBean = data.aliyun_client_onekey;
        // The one-key secret is decrypted with APP_KEY. A missing block or an empty decrypted
        // result turns one-key login off. Nothing here turns it back on, so a later config with a
        // valid secret does not re-enable it.
        if (clientKeyBean != null) {
            Constants.PHONE_ONE_KEY_SECRET = XXTeaUtil.decryptBase64StringToString(clientKeyBean.android, Constants.APP_KEY);
            if (Kits.Empty.check(Constants.PHONE_ONE_KEY_SECRET)) {
                OneKeyLoginHelper.oneKeyEnabled = false;
            }
        } else {
            OneKeyLoginHelper.oneKeyEnabled = false;
        }
        // 设置注册协议链接
        Constants.LINK_DATA_LIST = data.link;
        // 设置FLOAT
        FloatBallHelper.MENU_URL_LIST = data.h5_menu;
        // 支付方式
        Constants.PAY_TYPE_LIST = data.pay_type;
        // 在线客服信息
        Constants.KEFU_BEAN = data.kefu;
        Constants.KEFU_MENU_URL = data.kefu_menu;
        // The service dialog is enabled when the kefu block exists and at least one of qq, weixin
        // or phone is non-empty.
        Constants.IS_SHOW_SERVICE_DIALOG = Constants.KEFU_BEAN != null && (
                !Kits.Empty.check(Constants.KEFU_BEAN.qq) || !Kits.Empty.check(Constants.KEFU_BEAN.weixin) ||
                        !Kits.Empty.check(Constants.KEFU_BEAN.phone)
        );
        // When a kefu menu URL is present, showService is always true. Otherwise it follows
        // IS_SHOW_SERVICE_DIALOG.
        UpdateDialog.showService = Kits.Empty.check(Constants.KEFU_MENU_URL) ? Constants.IS_SHOW_SERVICE_DIALOG : true;
        // PC充值菜单
        Constants.PC_CHARGE_MENU = data.pc_charge_menu;
        // logo
        Constants.LOGO_RES = "aw_logo_afy";
        // The default logo is reset on every call. Brand "aw" gives "aw_logo_aw" and "afy" gives
        // "aw_logo_afy". "qiba" clears the logo to an empty name. Any other brand keeps the
        // default.
        String brand = data.brand;
        if (!Kits.Empty.check(brand)) {
            if (brand.equals("aw") || brand.equals("afy")) {
                Constants.LOGO_RES = "aw_logo_" + brand;
            } else if (brand.equals("qiba")) {
                Constants.LOGO_RES = "";
            }
        }
        // dc
        SdkConfigBean.DataBean.DCBean dcBean = data.dc;
        if (dcBean != null) {
            Constants.GAME_ALIAS = dcBean.alias;
        }
        // 绑定手机弹窗
        SdkConfigBean.DataBean.BindPhoneBean bindPhoneBean = data.bind_phone;
        if (bindPhoneBean != null) {
            BindPhoneDialog.shouldPromptBind = bindPhoneBean.is_pop == 1;
            BindPhoneDialog.bindPromptDays = bindPhoneBean.reg_after_day;
        }
        // 开关配置
        SdkConfigBean.DataBean.SwitchBean switchData = data.switch_data;
        if (switchData != null) {
            // 悬浮球是否隐藏
            FloatConfig.isSleep = switchData.is_sleep == 1;
            // 全屏模式
            FloatBallHelper.isFullScreen = switchData.is_full_screen == 1;
            // 快速登录
            LoginManager.visitorLoginEnabled = switchData.is_fast_login == 1;
            // 登录界面显示
            LoginManager.loginDialogEnabled = switchData.is_show_login == 1;
            // 开启/关闭试玩绑定账号
            LoginHelper.bindVisitor = switchData.is_bind_visitor == 1;
            Constants.IS_TD = switchData.is_play == 1;
            // 是否默认同意协议
            Constants.IS_AGREE_POLICY = switchData.is_privacy_checked == 1;
        }
        // 渠道编号
        SdkConfigBean.DataBean.PayNoBean payNoBean = data.pay_no;
        if (payNoBean != null) {
            // A value of zero or less falls back to the fixed channel numbers 265 and 431.
            Constants.ALI_PAY_CHANNEL_NO = payNoBean.alipay <= 0 ? 265 : payNoBean.alipay;
            Constants.WX_PAY_CHANNEL_NO = payNoBean.weixin <= 0 ? 431 : payNoBean.weixin;
        }
        // 小浮标显示
        SdkConfigBean.DataBean.FloatBallBean floatBallBean = data.float_ball;
        if (floatBallBean != null) {
            // 小浮标是否显示
            FloatBallHelper.isShowFloat = floatBallBean.is_float == 1;
            // 是否开启小浮标优惠banner
            DialogFlags.floatBannerEnabled = floatBallBean.is_show_banner == 1;
            // 小浮标偏移量
            FloatConfig.floatOffset = floatBallBean.float_offset;
        }
        // icon
        SdkConfigBean.DataBean.IconBean iconBean = data.icon;
        if (iconBean != null) {
            // 图标缩放
            FloatConfig.iconScale = iconBean.scale <= 0 ? 100 : iconBean.scale;
            // 图标是否显示
            FloatConfig.iconsEnabled = !Kits.Empty.check(iconBean.left) && !Kits.Empty.check(iconBean.middle)
                    && !Kits.Empty.check(iconBean.right);
            FloatConfig.iconLeft = FloatConfig.iconsEnabled ? iconBean.left : "";
            FloatConfig.iconMiddle = FloatConfig.iconsEnabled ? iconBean.middle : "";
            FloatConfig.iconRight = FloatConfig.iconsEnabled ? iconBean.right : "";
        }
        // float_url
        FloatBallHelper.FLOAT_URL = data.menu;
        FloatBallHelper.NAME_AUTH_FLOAT_URL = data.name_auth_menu;
        // broadcast
        SdkConfigBean.DataBean.BroadcastBean broadcastBean = data.broadcast;
        if (broadcastBean != null) {
            // 广播弹幕
            RollMsgView.height = broadcastBean.height;
            RollMsgView.rollEnabled = broadcastBean.is_open == 1;
            // Refreshes the float manager so the new banner height and roll flag take effect at
            // once.
            FloatManager.getInstance().refresh();
        }
        // 网络计数
        SdkConfigBean.DataBean.ArderBean arderBean = data.arder;
        if (arderBean != null) {
            // 无网络检测次数阈值
            NetworkWatcher.maxOfflineCount = arderBean.no_network_time;
        }
        // 实名配置
        SdkConfigBean.DataBean.AuthNameBean nameAuthBean = data.name_auth;
        // 标识是否节假日
        Constants.IS_HOLIDAY = nameAuthBean.is_holiday == 1;
        // 实名信息
        Constants.NAME_AUTH_STRATEGY = nameAuthBean.name_auth_strategy;
        // 节假日未成年人可以游戏的时长
        Constants.HOLIDAY_LIMIT = nameAuthBean.holiday_limit;
        // 非节假日未成年人可以游戏的时长
        Constants.WORKDAY_LIMIT = nameAuthBean.workday_limit;
        // 未成年人在每日指定时段能玩多久
        Constants.EXP_LIMIT = nameAuthBean.exp_limit;
        // 是否弹窗提示
        Constants.EXPIRE_GUIDE = nameAuthBean.expire_guide;
        // 自定义提示信息
        RealNameAuthHelper.authMsg = nameAuthBean.msg;
        // 实名认证切换方式
        String changeType = nameAuthBean.change_type;
        // An empty change_type becomes "SWITCH". Gift code and gift image are kept only when the
        // type is exactly "GIFT"; any other type clears them to "".
        Constants.CHANGE_TYPE = Kits.Empty.check(changeType) ? "SWITCH" : changeType;
        // 赠送的卡密
        Constants.GIFT_CODE = Constants.CHANGE_TYPE.equals("GIFT") ? nameAuthBean.gift_code : "";
        // 卡密图片地址
        Constants.GIFT_IMG_URL = Constants.CHANGE_TYPE.equals("GIFT") ? nameAuthBean.gift_img : "";
        // 是否弹窗显示切换账号
        RealNameAuthHelper.hideSwitchAccount = nameAuthBean.is_show_switch != 1;
        // 协议链接
        if (!Kits.Empty.check(Constants.LINK_DATA_LIST)) {
            // Entries with an empty key or URL are skipped, and unknown keys are ignored. If a key
            // appears twice, the later entry wins. A key absent from this list keeps the URL from
            // an earlier call.
            for (SdkConfigBean.DataBean.LinkBean linkBean : Constants.LINK_DATA_LIST) {
                String key = linkBean.key;
                if (Kits.Empty.check(key)) {
                    continue;
                }
                String url = linkBean.url;
                if (Kits.Empty.check(url)) {
                    continue;
                }
                switch (key) {
                    case "Agreement":
                        Constants.AGREEMENT_URL = url;
                        break;
                    case "Privacy":
                        Constants.PRIVACY_URL = url;
                        break;
                    case "Children":
                        Constants.CHILDREN_URL = url;
                        break;
                    case "ThreeShare":
                        Constants.THREE_SHARE_URL = url;
                        break;
                    default:
                        break;
                }
            }
        }
        // 域名
        SdkConfigBean.DataBean.DomainBean domainBean = data.domain;
        if (domainBean != null) {
            // Domain values are copied as given, so an empty field in the config replaces the
            // current base URL with that empty value.
            ApiService.apiBaseUrlPhp = domainBean.API_BASE_URL_PHP;
            ApiService.payUrl = domainBean.PAY_URL;
            ApiService.apiBaseUrlGo = domainBean.API_BASE_URL_GO;
            ApiService.channelReportUrl = domainBean.CHANNEL_REPORT;
            ApiService.dcV2Host = domainBean.EVENT_URL;
            ApiService.dcV3Url = domainBean.EVENT_URL_V3;
        }
        // 回调方式非API时由SDK上报
        if (data.toutiao == null || Kits.Empty.check(data.toutiao.callback)) {
            ChannelManage.IS_SDK_REPORT = false;
        } else {
            ChannelManage.IS_SDK_REPORT = !data.toutiao.callback.equals("API");
        }
        // 服务端上报
        SdkConfigBean.DataBean.ReportBean reportBean = data.report;
        if (reportBean != null) {
            // 激活、注册、付费
            Constants.ACTIVATE_REPORT_PROPORTION = reportBean.activate;
            Constants.REG_REPORT_PROPORTION = reportBean.reg;
            Constants.PAY_REPORT_PROPORTION = reportBean.pay;
            // 回流时长
            Constants.SINCE_RETURN_PERIOD = reportBean.since_return_period <= 0 ? 99999999 : reportBean.since_return_period;
            // 首次启动计算
            if (MMKVUtils.isFirstStart()) {
                // This runs only on first start. nextInt(100) gives 0..99, so with a proportion of
                // 30 the values 30..99 set the flag true, about 70% of the time. A proportion of 0
                // always gives true, and 100 or more always gives false.
                ChannelManage.TENCENT_IS_ACTIVATE = new Random().nextInt(100) >= Constants.ACTIVATE_REPORT_PROPORTION;
            }
        }
        // 渠道广告位
        Constants.CONFIG_AD_IDS = data.channel_ad;
        // 网页支付域名
        WebPayActivity.webUrl = data.h5_pay;
        // 通用开关
        isRoleReport = data.is_role_report == 1;
        isClientAdReport = data.is_client_ad_report == 1;
        isNoNetwork = data.is_no_network == 1;
        isCrashLog = data.is_crash_log == 1;
        // Browser mode is used only when update_type is 0.
        UpdateDialog.browserMode = data.update_type == 0;
        // Debug logging is forced on whenever the login screen is hidden. This reads
        // loginDialogEnabled (is_show_login) as set in the switch block above; if that section was
        // missing, the previous value is used.
        LogTool.isDebug = !LoginManager.loginDialogEnabled || data.is_socket_log == 1;
        // 初始化悬浮球
        FloatBallHelper.get().init();
        SdkApiClient.scheduledReportData(data);
        // 悬浮球停靠提示
        DockingView.showDockHint();
    }

    /**
     * 加载游戏配置
     */
    public static void fetchConfig(boolean isShowTip, BaseHttpListener<SdkConfigBean> callback) {
        // With no live activity the method returns at once. No request is made and the callback is
        // never called.
        Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        DeviceIdentifier.generateRandomOaid();
        // 请求参数
        HashMap<String, String> requestParam = new HashMap<>();
        // 时间
        final String time = String.valueOf(System.currentTimeMillis());
        requestParam.put("app_id", Constants.APP_ID);
        requestParam.put("channel_id", ChannelManage.channelId);
        requestParam.put("time", time);
        // 是否模拟器
        boolean isSimulator = EmulatorDetectUtil.a(activity);
        requestParam.put("is_simulator", isSimulator + "");
        // 操作系统标识
        requestParam.put("os", "android");
        // sdk版本号
        requestParam.put("sdk_version", "3.2.2");
        // 游戏版本号
        requestParam.put("app_version", Kits.Package.getVersionName());
        // 包名
        requestParam.put("package_name", DeviceUtil.getPackageName());
        Log.d(LogTool.TAG_PUBLIC, isSimulator ? "是模拟器" : "不是模拟器");
        // MD5签名
        Map<String, String> param = Kits.sortMapByKey(requestParam);
        String signString = HttpUtil.getParamStr(param);
        signString += Constants.APP_KEY;
        final String sign = MD5Util.md5Encode(signString);
        requestParam.put("sign", sign);
        // 数据请求
        if (isShowTip) {
            ProgressDialogUtil.getInstance().show(activity, ResourceUtil.getString("aw_get_game_config"));
        }
        // The request runs on the IO scheduler, and the callbacks run on the main thread.
        ApiService.getApi().getSdkConfig(requestParam)
            .compose(RxSchedulers.io())
            .compose(RxSchedulers.main())
            .subscribe(new BaseHttpListener<SdkConfigBean>() {
                @Override
                public void onNext(SdkConfigBean sdkConfigBean) {
                    super.onNext(sdkConfigBean);
                    SdkConfigBean.DataBean dataBean = sdkConfigBean.data;
                    // A reply without data, name_auth or a strategy is rejected. The user sees a
                    // toast, the default pay handler takes over, and nothing is applied or saved;
                    // the caller's callback is not called.
                    if (dataBean == null || Kits.Empty.check(dataBean.name_auth) ||
                            Kits.Empty.check(dataBean.name_auth.name_auth_strategy)) {
                        ToastUtil.toast(ResourceUtil.getString("aw_game_config_empty_hint"));
                        DefaultPayHandler.fallback();
                        return;
                    }
                    if (callback != null) {
                        // The callback gets the response before applyConfig runs, so any static
                        // values it reads still come from the previous config.
                        callback.onNext(sdkConfigBean);
                    }
                    if (isShowTip) {
                        ToastUtil.toast(ResourceUtil.getString("aw_game_config_success"));
                    }
                    // 应用配置
                    applyConfig(dataBean);
                    // 显示隐私弹窗
                    if (Constants.IS_SHOW_FIRST_START_DIALOG && MMKVUtils.getSdkConfig() == null) {
                        PrivacyDialog.showFromMain(activity, dataBean);
                        return;
                    }
                    // 保存配置
                    MMKVUtils.saveSdkConfig(dataBean);
                    // 执行权限检测
                    PermissionsUtil.initPermission(activity, null);
                }

                @Override
                public void onFail(HttpError err) {
                    // An error of type 405 shows its message and ends the process 3 seconds later.
                    // The cached config is not used in that case.
                    if (err.getType() == 405) {
                        ToastUtil.toast(err.getMessage(), Toast.LENGTH_LONG);
                        MainLooper.getInstance().postDelayed(() -> System.exit(0), 3000L);
                        return;
                    }
                    // On other failures the cached config is checked with the same rules as a
                    // fresh reply. If it passes, it is applied but not re-saved. The caller's
                    // callback is never called on failure.
                    super.handleFail(err, isShowTip);
                    // 失败从本地缓存中拿值
                    SdkConfigBean.DataBean dataBean = MMKVUtils.getSdkConfig();
                    if (dataBean == null || Kits.Empty.check(dataBean.name_auth) ||
                            Kits.Empty.check(dataBean.name_auth.name_auth_strategy)) {
                        DefaultPayHandler.fallback();
                        return;
                    }
                    // 应用配置
                    applyConfig(dataBean);
                    // 执行权限检测
                    PermissionsUtil.initPermission(activity, null);
                }
            });

    }
}
