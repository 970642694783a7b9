/*
 * An argument-free success signal for a platform-coin recharge; there is no failure method.
 */
package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 平台币充值成功.
 */
@Keep
public interface RechargeCoinListener {
    void onSuccess();
}
