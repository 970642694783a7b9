package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 支付回调. onSuccess(cpOrderNum, sdkOrderNum, payType); onFail(cpOrderNum, sdkOrderNum, payType, errMsg).
 */
@Keep
public interface PayListener {
    void onSuccess(String cpOrderNum, String orderNum, String payType);

    void onFail(String cpOrderNum, String orderNum, String payType, String errMsg);

    void onCancel(String cpOrderNum);
}
