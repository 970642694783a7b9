package com.beldano.sdk.bean;

import com.beldano.sdk.base.BaseHttpResult;

import java.io.Serializable;

/**
 * A created order (getPayResult).
 */
public class PayResultBean extends BaseHttpResult {

    public DataBean data;

    public static class DataBean implements Serializable {
        /** The SDK's order number. */
        public String ORDER_NO;
        /** What the pay app is opened with: the Alipay order string, or WeChat's pay request as JSON. */
        public String PAY_INFO;
    }
}
