package com.beldano.sdk.bean;

/**
 * A payment held back until real-name auth passes, then resumed with SdkApiClient.pay.
 */
public class PayHandData {
    public String payType;
    public PayData payData;

    public PayHandData(String payType, PayData payData) {
        this.payType = payType;
        this.payData = payData;
    }
}
