package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 游戏订单查询: 0 not ready or failed, 1 paid (status != 0), 2 otherwise.
 */
@Keep
public interface GameIndentListener {
    void onResult(int result);
}
