/*
 * Maps the SDK configuration reply: one data object grouping settings into nested beans, such as
 * contact details, real-name rules, service domains, socket address, float ball, switches,
 * reporting and link menus. Many settings are int flags or menu strings, and lists and the
 * channel_ad map hold repeated values. Every nested class is a plain Serializable holder with
 * public fields and no logic, so nothing here checks that a field was filled; unfilled fields keep
 * Java defaults (null, 0 or false).
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SdkConfigBean extends BaseHttpResult {

    public DataBean data;




    /**
     * The nested types are declared inside DataBean, so field types such as LinkBean, DCBean and
     * DomainBean resolve to these inner classes.
     */
    public static class DataBean implements Serializable {

        public KefuBean kefu;
        /**
         * This type is the nested DataBean.AuthNameBean below, not
         * com.beldano.sdk.bean.AuthNameBean. Inside this class the nested name shadows the top-level
         * one.
         */
        public AuthNameBean name_auth;
        public String menu;
        public IconBean icon;
        public int is_crash_log;
        public DCBean dc;
        public int update_type;
        public String h5_pay;
        public String name_auth_menu;
        public AdvBean adv;
        public int is_minigame;
        public int is_no_network;
        public String kefu_menu;
        public String pc_charge_menu;
        public BindPhoneBean bind_phone;
        public int is_privacy_modal;
        public DomainBean domain;
        public List<String> login_type1;
        public List<String> login_type2;
        public ClientOnekeyBean aliyun_client_onekey;
        public FloatBallBean float_ball;
        /**
         * A HashMap of string keys to string values, so it keeps no key order.
         */
        public HashMap<String, String> channel_ad;
        public String brand;
        public PayNoBean pay_no;
        public int is_client_ad_report;
        public BroadcastBean broadcast;
        public ToutiaoBean toutiao;
        public SwitchBean switch_data;
        public ReportBean report;
        public List<String> pay_type;
        public int is_docking;
        /**
         * h5_menu and link share LinkBean, so each entry in either list is a name, a URL and a
         * key.
         */
        public List<LinkBean> h5_menu;
        public TcpBean tcp;
        public int is_socket_log;
        public int is_role_report;
        public List<LinkBean> link;
        public ArderBean arder;


        public static class PayNoBean implements Serializable {
            public int weixin;
            public int alipay;
        }

        public static class IconBean implements Serializable {
            public int scale;
            public String left;
            public String middle;
            public String right;
        }

        public static class ReportBean implements Serializable {
            public int activate;
            public int reg;
            public int pay;
            public int since_return_period;
        }

        public static class ToutiaoBean implements Serializable {
            public String callback;
        }

        /**
         * One base address per service: the PHP and Go APIs, channel report, both event versions
         * and payment, each a String.
         */
        public static class DomainBean implements Serializable {
            public String API_BASE_URL_PHP;
            public String API_BASE_URL_GO;
            public String CHANNEL_REPORT;
            public String EVENT_URL;
            public String EVENT_URL_V3;
            public String PAY_URL;
        }

        /**
         * Host and port for the socket connection; port is an int and reads 0 when not set.
         */
        public static class TcpBean implements Serializable {
            public int port;
            public String host;
        }

        public static class ArderBean implements Serializable {
            public int is_arder;
            public int no_network_time;
        }

        public static class FloatBallBean implements Serializable {
            public int is_float;
            public int float_offset;
            //1 充值显示banner广告 0或无 充值显示Dialog
            public int is_show_banner;
            //1 登出时重新初始化 0或无 不用 关闭也初始化
            public int show_dialog_is_reinitialize;
        }

        public static class SwitchBean implements Serializable {
            public int is_sleep;  //开启睡眠模式(0 关闭 1 开启)
            public int is_show_login; //开启账号登录(0 关闭 1 开启)
            public int is_full_screen; //是否全面屏登录弹窗(0 关闭 1 开启)
            public int is_privacy_checked; //隐私协议是否默认勾选(0 不勾选 1 勾选)
            public int is_play;  //全局的游戏防沉迷开关(0 关闭 1 开启)
            public int is_bind_visitor; //游客绑定手机号(0 不绑定 1 绑定)
            public int is_fast_login;

        }

        public static class BroadcastBean implements Serializable {
            public int is_open;
            public int height;
        }

        /**
         * Real-name and play-limit settings: separate workday and holiday limits, an is_holiday
         * flag, an expiry limit and guide, and gift, strategy and message strings.
         */
        public static class AuthNameBean implements Serializable {
            public int is_holiday;
            public int is_show_switch;
            public int workday_limit;
            public String name_auth_strategy;
            public String gift_img;
            public String msg;
            public int exp_limit;
            public String gift_code;
            public int holiday_limit;
            public String change_type;
            public int expire_guide;
        }

        /**
         * is_show is a boolean, unlike the int flags elsewhere in this config, so it defaults to
         * false.
         */
        public static class AdvBean implements Serializable {

            public boolean is_show;
            public String package_name;
            public String jump_url;
            public String img_normal;
            public String img_full;
        }

        public static class ClientOnekeyBean implements Serializable {
            public String ios;
            public String android;
        }

        /**
         * Two reporting flags, is_report_to_dc_v2 and is_report_to_dc_v3, plus two key and alias
         * string pairs.
         */
        public static class DCBean implements Serializable {
            public int is_report_to_dc_v3;
            public int is_report_to_dc_v2;
            public String key;
            public String alias;
            public String awsdk_key;
            public String awsdk_alias;
        }

        public static class KefuBean implements Serializable {
            public String phone;
            public String qq;
            public String contact_kefu;
            public String weixin;
        }

        public static class BindPhoneBean implements Serializable {
            public int reg_after_day;
            public int is_pop;
        }

        public static class LinkBean implements Serializable {

            public String name;
            public String url;
            public String key;
        }
    }
}
