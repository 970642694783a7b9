/*
 * PC recharge options reply. data holds coupon availability (a flag and a count) and platform
 * details: charge items as strings, rate, two platform-coin flags, notify URL and balance.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;
import java.util.List;

// PC充值档位
public class PcRechargeGearsBean extends BaseHttpResult{
    public DataBean data;

    public static class DataBean implements Serializable {



        public Coupon coupon;
        public PlatformBean platform;

        public static class PlatformBean implements Serializable {
            public List<String> charge_item;
            public int rate;
            public int is_pay_platform_coin;
            public int is_platform_coin;
            public String notify_url;
            public int balance;
        }

        public static class Coupon implements Serializable {
            public int is_coupon;
            public int num;
        }
    }
}
