/*
 * Signals only a passed order check; onSuccess takes no arguments, and there is no failure
 * callback.
 */
package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 订单校验通过.
 */
@Keep
public interface IndentCheckListener {
    void onSuccess();
}
