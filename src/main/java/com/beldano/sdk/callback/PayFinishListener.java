/*
 * An argument-free callback for the end of a payment flow, carrying no result or order data.
 */
package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 支付流程结束.
 */
@Keep
public interface PayFinishListener {
    void onFinish();
}
