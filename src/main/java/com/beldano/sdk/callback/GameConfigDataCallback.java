/*
 * A success-only callback that carries the game configuration as one info string.
 */
package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 游戏配置数据.
 */
@Keep
public interface GameConfigDataCallback {
    void onSuccessResult(String info);
}
