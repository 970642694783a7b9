package com.beldano.sdk;

import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.SdkConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SDK-wide settings. APP_ID, APP_KEY, SERVER_TYPE and IS_SWITCH_IP come from the manifest
 * meta-data (SdkFacade.initWithActivity), the device fields from DeviceIdentifier and SdkFacade,
 * and most of the rest from the server config (ConfigLoader.applyConfigData). The defaults are
 * what the code reads before those values arrive: strings that go into signed maps or are
 * compared with equals start as "".
 */
public class Constants {

    // 应用配置（清单meta-data）
    public static String APP_ID = "";
    public static String APP_KEY = "";
    /** "1" 预发布服, "2" 测试服, anything else 正式服 */
    public static String SERVER_TYPE = "";
    public static String IS_SWITCH_IP = "";
    public static boolean IS_LANDSCAPE;

    // 设备信息
    public static String IMEI = "";
    public static String IMEI2 = "";
    public static String OAID = "";
    /** True while OAID holds a locally generated random id. */
    public static boolean OAID_IS_RANDOM_CREATE;
    public static String ADID = "";
    public static String IPV4 = "";
    public static String IPV6 = "";

    public static String REPORT_GAME_ID = "";
    public static String WX_APP_ID = "";

    public static boolean IS_WINDOW_FOCUS_CHANGED;
    public static boolean IS_ENTER_GAME_MAIN;
    /** H5 收银台下单结果，onActivityResult 时查询 */
    public static PayData H5_PAY_RESULT;

    // 服务端配置
    public static boolean IS_SHOW_FIRST_START_DIALOG;
    public static boolean IS_TD;
    public static boolean IS_AGREE_POLICY;
    public static boolean IS_SHOW_SERVICE_DIALOG;
    public static boolean IS_HOLIDAY;
    public static boolean IS_BAN_USER;

    /** MainLoginDialog filters these lists in place, so they are modifiable and never null. */
    public static List<String> LOGIN_TYPE_LIST1 = new ArrayList<>();
    public static List<String> LOGIN_TYPE_LIST2 = new ArrayList<>();
    public static List<String> PAY_TYPE_LIST = new ArrayList<>();
    public static List<SdkConfigBean.DataBean.LinkBean> LINK_DATA_LIST;

    // 协议链接
    public static String AGREEMENT_URL = "";
    public static String PRIVACY_URL = "";
    public static String CHILDREN_URL = "";
    public static String THREE_SHARE_URL = "";

    public static String PHONE_ONE_KEY_SECRET = "";
    public static SdkConfigBean.DataBean.KefuBean KEFU_BEAN;
    public static String KEFU_MENU_URL = "";
    public static String PC_CHARGE_MENU = "";
    public static String GAME_ALIAS = "";
    public static String CHANGE_TYPE = "SWITCH";
    public static String GIFT_CODE = "";
    public static String GIFT_IMG_URL = "";
    /** Drawable name of the dialog logo; "" hides the logo. */
    public static String LOGO_RES = "aw_logo_afy";

    // 实名与防沉迷（秒）
    /** GOV, NORMAL, LOWFREQ or DEFAULT; PlayTimeManager switches on it. */
    public static String NAME_AUTH_STRATEGY = "DEFAULT";
    public static int HOLIDAY_LIMIT;
    public static int WORKDAY_LIMIT;
    public static int EXP_LIMIT;
    public static int EXPIRE_GUIDE;

    // 支付渠道编号（ConfigLoader falls back to 265 and 431）
    public static int ALI_PAY_CHANNEL_NO = 265;
    public static int WX_PAY_CHANNEL_NO = 431;
    public static int PC_PAY_CHANNEL_NO;

    // 上报比例
    public static int ACTIVATE_REPORT_PROPORTION;
    public static int REG_REPORT_PROPORTION;
    public static int PAY_REPORT_PROPORTION;
    public static int SINCE_RETURN_PERIOD = 99999999;

    /** 渠道广告位: unit id to ad id */
    public static HashMap<String, String> CONFIG_AD_IDS;
}
