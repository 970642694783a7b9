/*
 * Coupon list reply; data holds one entry per coupon, and nearly every coupon field is kept as a
 * String, including amounts and status.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;
import java.util.List;

public class CouponBean extends BaseHttpResult {

    public List<DataBean> data;



    public static class DataBean implements Serializable {
        public String id;
        public String is_enable;
        public String expire;
        public String coupon_id;
        public String uid;
        public List<String>game;
        public String cdkey;
        public String type;
        public String status;
        public String full;
        public String reduce;

        /**
         * The only int field in the entry, so it starts at 0 on a new object while the String
         * fields start null.
         */
        public int  isSelect;
    }
}
