package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * 支付数据: what the game passes to AwSDK.pay, and the order the SDK keeps while it queries the
 * result (saved as JSON, passed to WebPayActivity as a Serializable extra). amount is in yuan.
 */
public class PayData implements Serializable {

    /** 充值金额（元） */
    public String amount;
    /** The amount before a coupon; empty unless a coupon cut it. */
    public String original_amount = "";
    /** 货币单位, e.g. "CNY" */
    public String amount_unit = "";
    public String goodsName = "";
    public String goodsId = "";
    public String goodsType;
    public int goodsNum;
    /** 支付回调地址 */
    public String notify_url = "";
    /** CP方订单号 */
    public String orderNum;
    /** 用户账号标识（SDK的account） */
    public String site_uid;
    /** 透传参数. The fields sent in the order form start empty: the form takes no null value. */
    public String ext = "";
    public String extras_params;

    private double amountDouble;
    /** PAY_ALIPAY, PAY_WEIXIN, PAY_PC or PAY_H5 (the H5 page reports "wechat" / "alipay"). */
    private String payType;
    /** SDK 订单号 */
    private String sdkOrderNum;
    /** True when platform coins are bought (RechargeDialog). */
    private boolean coin;
    private Coupon coupon;
    private boolean h5;
    /** Times the saved order was queried unpaid. */
    private int queryNum;

    public double getAmountDouble() {
        return amountDouble;
    }

    public void setAmountDouble(double amountDouble) {
        this.amountDouble = amountDouble;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getSdkOrderNum() {
        return sdkOrderNum;
    }

    public void setSdkOrderNum(String sdkOrderNum) {
        this.sdkOrderNum = sdkOrderNum;
    }

    public boolean isCoin() {
        return coin;
    }

    public void setCoin(boolean coin) {
        this.coin = coin;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public void setH5(boolean h5) {
        this.h5 = h5;
    }

    public int getQueryNum() {
        return queryNum;
    }

    public void setQueryNum(int queryNum) {
        this.queryNum = queryNum;
    }

    /**
     * 代金券: sent as JSON in the pay request's "coupon" parameter.
     */
    public static class Coupon implements Serializable {
        public String cdkey;
    }
}
