/*
 * Reports only success, as one info string; it has no failure callback.
 */
package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 兑换游戏道具结果.
 */
@Keep
public interface ExchangeGamePropCallback {
    void onSuccessResult(String info);
}
