/*
 * Drives ad-channel attribution reporting for the one channel named in the app's manifest
 * meta-data. init() reads the channel id, type, app id and data-source id. One of initBaidu,
 * initTencent or initTouTiao then starts the matching third-party SDK and sets isInit. The report
 * methods for activation, login, registration, payment, resume and pause each check IS_SDK_REPORT,
 * isInit and a non-empty channelType before switching on channelType. Most branches also store an
 * "ad_report" event through centerReport. loginChannelReport sets IS_REPORT_REG and may clear
 * IS_REPORT_PAY, so it has to run before registerChannelReport and payChannelReport for those
 * gates to reflect the current account.
 */
package com.beldano.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.permissions.XXPermissionUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.DialogManager;

/**
 * 渠道类型管理类
 */
@Keep
public class ChannelManage {

    /**
     * Read from AW_CHANNEL_ID; passed to GDTAction.init and to the toutiao InitConfig.
     */
    public static String channelId;  //渠道标识id

    /**
     * The switches recognise "tencent", "toutiao" and "baidu"; any other non-empty value passes
     * the gates but matches no case and reports nothing.
     */
    public static String channelType;  //渠道类型：百度、腾讯、头条

    /**
     * Holds the AW_USER_ACTION_SET_ID meta-data; used as the second argument of GDTAction.init and
     * the third of BaiduAction.init.
     */
    public static String appName;  //行为数据源id / 密钥

    public static String appId;  //渠道的appId

    /**
     * Set to true only by the three init methods; every report method returns early while it is
     * false. It is volatile so a write made on the init thread is seen by callers on other
     * threads.
     */
    public static volatile boolean isInit;  //是否初始化成功

    /**
     * Master switch checked first by every reporting and init method; true by default and never
     * changed in this class.
     */
    public static volatile boolean IS_SDK_REPORT = true;  //sdk是否可以上报

    /**
     * Stays false until loginChannelReport admits the current account, so a registration reported
     * before any login is skipped.
     */
    public static volatile boolean IS_REPORT_REG = false;  //是否可以注册上报

    /**
     * Only loginChannelReport clears this, and nothing here sets it back, so once cleared it stays
     * cleared for the process.
     */
    public static volatile boolean IS_REPORT_PAY = true;  //是否可以支付上报

    /**
     * Gates the tencent START_APP action in both activateReport and tencentReportStart; false
     * unless set elsewhere.
     */
    public static volatile boolean TENCENT_IS_ACTIVATE = false;  //腾讯是否可以上报启动

    /**
     * Must run before the channel init methods, which return early while channelType is empty.
     */
    public static void init() {
        LogTool.e("");

        //Manifest 文件获取参数
        channelId = Kits.Package.getAppMetaData("AW_CHANNEL_ID"); //渠道id

        channelType = Kits.Package.getAppMetaData("AW_SDK_CHANNEL_TYPE"); //渠道类型
        // A meta-data value of "0" means no channel; mapping it to empty makes every
        // Kits.Empty.check gate return early.
        if (channelType.equals("0")) channelType = "";
        appId = Kits.Package.getAppMetaData("AW_CHANNEL_APP_ID"); //渠道的appId
        // An app id of "0" becomes empty, which makes initBaidu return before initialising.
        if (appId.equals("0")) appId = "";
        appName = Kits.Package.getAppMetaData("AW_USER_ACTION_SET_ID"); //行为数据源ID
    }

    public static void activateReport() {
        if (!IS_SDK_REPORT) {
            return;
        }
        if (!isInit) {
            return;
        }
        if (Kits.Empty.check(channelType)) {
            return;
        }
        Log.d(LogTool.TAG_PUBLIC, "激活上报渠道 awSdkChannelType:" + channelType);
        // Only tencent reports activation here, and only for installs that TENCENT_IS_ACTIVATE
        // admits. The other channel SDKs count activation themselves.
        if (channelType.equals("tencent") && TENCENT_IS_ACTIVATE) {
            centerReport(null, "", 0, "tencent", "activate");
            GDTAction.logAction("START_APP");
        }
    }

    public static void loginChannelReport(String loginType) {
        if (!IS_SDK_REPORT) {
            return;
        }
        if (!isInit) {
            return;
        }
        if (Kits.Empty.check(channelType)) {
            return;
        }
        LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
        if (dataBean != null && !Kits.Empty.check(dataBean.account)) {
            String account = dataBean.account;
            // The last two characters of the account pick a bucket from 0 to 99. For example,
            // "user1234" gives 34.
            int endValue = Integer.parseInt(account.substring(account.length() - 2));
            IS_REPORT_REG = false;
            // With REG_REPORT_PROPORTION 30, account endings 30 to 99 report registrations and 00
            // to 29 do not; a value of 0 admits every account.
            if (Constants.REG_REPORT_PROPORTION == 0 || endValue >= Constants.REG_REPORT_PROPORTION) {
                IS_REPORT_REG = true;
            }
            // Accounts below PAY_REPORT_PROPORTION stop payment reporting once their registration
            // is older than the return period. For example, with a period of 7, registering 10
            // days ago gives 10 > 7, so IS_REPORT_PAY becomes false.
            if (Constants.PAY_REPORT_PROPORTION != 0 && endValue < Constants.PAY_REPORT_PROPORTION) {
                long loginRegTime = dataBean.new_game_user_regtime;
                // new_game_user_regtime is compared in seconds, so milliseconds are divided down
                // first. The integer division below truncates, so 7 days and 23 hours counts as 7.
                long currentTime = System.currentTimeMillis() / 1000;
                //相差天数
                long result = (currentTime - loginRegTime) / (60 * 60 * 24);
                if (result > Constants.SINCE_RETURN_PERIOD) {  //判断是否超过了回流期
                    IS_REPORT_PAY = false;
                }
            }
        }
        Log.d(LogTool.TAG_PUBLIC, "登录成功上报渠道 awSdkChannelType:" + channelType + "，loginType：" + loginType);
        // baidu has no login case, so for that channel only the bucket flags above are updated.
        switch (channelType) {
            case "tencent":
                centerReport(null, "", 0, "tencent", "login");

                if (dataBean != null && !Kits.Empty.check(dataBean.account)) {
                    GDTAction.setUserUniqueId(dataBean.account);
                }
                ActionUtils.onLogin(loginType, true);
                break;
            case "toutiao":
                centerReport(null, "", 0, "toutiao", "login");
                GameReportHelper.onEventLogin(loginType, true);
                break;
            default:
                break;
        }
    }

    public static void registerChannelReport(String registerType) {
        if (!IS_SDK_REPORT) {
            return;
        }
        if (!isInit) {
            return;
        }
        if (Kits.Empty.check(channelType)) {
            return;
        }
        // Only an account admitted by the most recent loginChannelReport reaches the channel SDKs.
        if (!IS_REPORT_REG) {
            return;
        }
        Log.d(LogTool.TAG_PUBLIC, "注册成功上报渠道 awSdkChannelType:" + channelType + "，registerType：" + registerType);
        switch (channelType) {
            case "tencent":
                centerReport(null, "", 0, "tencent", "register");
                LoginResultBean.DataBean dataBean = MMKVUtils.getUserInfo();
                if (dataBean != null && !Kits.Empty.check(dataBean.account)) {
                    GDTAction.setUserUniqueId(dataBean.account);
                }
                ActionUtils.onRegister(registerType, true);
                break;
            case "toutiao":
                centerReport(null, "", 0, "toutiao", "register");
                GameReportHelper.onEventRegister(registerType, true);
                break;
            case "baidu":
                centerReport(null, "", 0, "baidu", "register");
                BaiduAction.logAction("REGISTER");
                break;
            default:
                break;
        }
    }

    public static void payChannelReport(@NonNull PayData data) {
        // Pay dialogs are closed before any gate, so they close even when channel reporting is
        // off.
        DialogManager.closePayDialogs(data.isCoin());
        if (!IS_SDK_REPORT) {
            return;
        }
        if (!isInit) {
            return;
        }
        if (Kits.Empty.check(channelType)) {
            return;
        }
        // A saved pay intent must exist. It is cleared below before reporting, so a repeated call
        // for the same purchase returns here and each saved intent is reported at most once.
        if (MMKVUtils.getPayIndent() == null) {
            return;
        }
        if (!IS_REPORT_PAY) {
            return;
        }
        String amount = data.amount;
        String payType = data.getPayType();
        Log.d(LogTool.TAG_PUBLIC, "支付成功上报渠道 awSdkChannelType:" + channelType + "，payType：" + payType);
        MMKVUtils.savePayIndent(null);
        if (channelType.equals("tencent") || channelType.equals("baidu")) {
            // tencent and baidu take fen. For example, "6.5" becomes 650.0, whose string "650.0"
            // getReportAmount truncates to 650. toutiao keeps whole yuan, so "6.5" becomes 6.
            BigDecimal amountNum = BigDecimal.valueOf(Double.parseDouble(amount));
            //转化为分
            amount = amountNum.multiply(new BigDecimal(100)).toString();
        }
        //实际支付
        int reportAmount = getReportAmount(amount);

        // Amounts under 100 fen are multiplied by 100 before reporting, and the original PayData
        // is saved as an "app_channel_amount_report_failed" event. For example, "0.5" becomes 50,
        // then 5000.
        if ((channelType.equals("tencent") || channelType.equals("baidu")) && reportAmount < 100) {  //1 元以下时放大并上报事件
            reportAmount = reportAmount * 100;
            EventData.EventsBean eventsBean = new EventData.EventsBean();
            eventsBean.event = "app_channel_amount_report_failed";
            eventsBean.properties.put("data", FastJsonUtils.toJson(data));
            MMKVUtils.saveEventData(eventsBean);
        }
        switch (channelType) {
            case "tencent":
                centerReport(data, payType, reportAmount, "tencent", "pay");
                // tencent receives data.amount_unit as the currency, while toutiao below gets a
                // fixed "¥". baidu stores no centerReport event.
                ActionUtils.onPurchase(data.goodsType, data.goodsName, data.goodsId, data.goodsNum, payType, data.amount_unit, reportAmount, true);
                break;
            case "toutiao":
                centerReport(data, payType, reportAmount, "toutiao", "pay");
                GameReportHelper.onEventPurchase(data.goodsType, data.goodsName, data.goodsId, data.goodsNum, payType, "¥", true, reportAmount);
                break;
            case "baidu":
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("purchase_money", reportAmount); //分
                    BaiduAction.logAction("PURCHASE", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public static void onResume(Activity activity) {
        if (!IS_SDK_REPORT) {
            return;
        }
        if (!isInit) {
            return;
        }
        if (Kits.Empty.check(channelType)) {
            return;
        }
        // tencent logs START_APP on every resume while TENCENT_IS_ACTIVATE is set. toutiao's
        // AppLog.onResume is paired with AppLog.onPause in onPause.
        switch (channelType) {
            case "tencent":
                tencentReportStart();
                break;
            case "toutiao":
                AppLog.onResume(activity);
                break;
            default:
                break;
        }
    }

    public static void onPause(Activity activity) {
        if (!IS_SDK_REPORT) {
            return;
        }
        if (!isInit) {
            return;
        }
        if (Kits.Empty.check(channelType)) {
            return;
        }
        if ("toutiao".equals(channelType)) {
            AppLog.onPause(activity);
        }
    }

    /**
     * Unlike the report methods, this does not check isInit. It forwards the current
     * READ_PHONE_STATE state to BaiduAction in the same shape as a permission request result.
     */
    public static void handleBaiduPermission() {
        if (!IS_SDK_REPORT) {
            return;
        }
        if (Kits.Empty.check(channelType)) {
            return;
        }
        if (!channelType.equals("baidu")) {
            return;
        }
        // PERMISSION_GRANTED and PERMISSION_DENIED are the values onRequestPermissionsResult expects.
        int readPhoneStateGranted = XXPermissionUtils.isPermissionGranted(AwSDK.mApplication, Manifest.permission.READ_PHONE_STATE)
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        int[] grantResults = new int[]{readPhoneStateGranted};
        BaiduAction.onRequestPermissionsResult(1024, permissions, grantResults);
    }

    public static void initBaidu() {
        if (!IS_SDK_REPORT) {
            return;
        }
        if (Kits.Empty.check(channelType)) {
            return;
        }
        if (!channelType.equals("baidu")) {
            return;
        }
        if (Kits.Empty.check(appId)) {
            return;
        }
        if (Kits.Empty.check(appName)) {
            return;
        }
        Log.d(LogTool.TAG_PUBLIC, "百度营销 --> 渠道appId:" + appId + "，渠道标识id:" + channelId + "，密钥:" + appName);
        //打开百度移动应用数据统计debug日志
        BaiduAction.setPrintLog(true);
        // appId must parse as a long here; the empty checks above stop empty values but not
        // non-numeric ones.
        BaiduAction.init(AwSDK.mApplication, Long.parseLong(appId), appName);
        //设置激活时间
        BaiduAction.setActivateInterval(AwSDK.mApplication, 7);
        //设置隐私状态
        BaiduAction.setPrivacyStatus(1);
        isInit = true;
    }

    public static void initTencent() {
        if (!IS_SDK_REPORT) {
            return;
        }
        if (Kits.Empty.check(channelType)) {
            return;
        }
        if (!channelType.equals("tencent")) {
            return;
        }
        Log.d(LogTool.TAG_PUBLIC, "腾讯广点通 --> 渠道appId:" + appId + "，渠道标识id:" + channelId + "，行为数据源id:" + appName);
        // Unlike initBaidu, this does not check appId or appName for emptiness before
        // initialising.
        GDTAction.init(AwSDK.mApplication, appName, appId, channelId);
        isInit = true;
    }

    public static void initTouTiao() {
        if (!IS_SDK_REPORT) {
            return;
        }
        if (Kits.Empty.check(channelType)) {
            return;
        }
        if (!channelType.equals("toutiao")) {
            return;
        }
        Log.d(LogTool.TAG_PUBLIC, "头条渠道 --> appId:" + appId + "，渠道标识id:" + channelId);
        // InitConfig takes appId and channelId directly; appName is not used for this channel.
        InitConfig config = new InitConfig(appId, channelId);
        //设置数据上传 URI
        config.setUriConfig(0);
        //是否获取 IMEI
        config.setImeiEnable(false);
        //是否自动埋点
        config.setAutoTrackEnabled(true);
        //是否启动应用模块
        config.setEnablePlay(true);
        //是否开启 AB 实验功能模块
        config.setAbEnable(true);
        //是否自动启动SDK
        config.setAutoStart(true);
        //SDK 初始化
        AppLog.init(AwSDK.mApplication, config);
        isInit = true;
    }

    /**
     * Keeps only the integer part of a decimal string. For example, "12.99" gives 12. Empty input,
     * or an integer part that fails Kits.Empty.isDigitsOnly, gives 0.
     */
    public static int getReportAmount(String amount) {
        int amountInt = 0;
        if (!Kits.Empty.check(amount)) {
            amount = amount.split("\\.")[0];
            if (Kits.Empty.isDigitsOnly(amount)) {
                amountInt = Integer.parseInt(amount);
            }
        }
        return amountInt;
    }

    @SuppressWarnings("ConstantConditions")
    private static void centerReport(PayData data, String payType, int amount, String platform, String reportType) {
        LogTool.d("platform-" + platform + " --- report_type-" + reportType);
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "ad_report";
        eventsBean.properties.put("platform", platform);
        eventsBean.properties.put("report_type", reportType);
        if (data != null) {
            eventsBean.properties.put("goods_type", data.goodsType);
            eventsBean.properties.put("goods_name", data.goodsName);
            eventsBean.properties.put("goods_id", data.goodsId);
            eventsBean.properties.put("goods_num", data.goodsNum);
            eventsBean.properties.put("order_id", data.getSdkOrderNum());
            eventsBean.properties.put("pay_type", payType);
            eventsBean.properties.put("currency_type", "¥");
            eventsBean.properties.put("amount", amount);
        }
        MMKVUtils.saveEventData(eventsBean);
    }

    /**
     * Shares the TENCENT_IS_ACTIVATE gate with activateReport, so START_APP is logged on resume
     * only for installs that flag admits.
     */
    private static void tencentReportStart() {
        if (!TENCENT_IS_ACTIVATE) {
            return;
        }
        GDTAction.logAction("START_APP");
    }
}
