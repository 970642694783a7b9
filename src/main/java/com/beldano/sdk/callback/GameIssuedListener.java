/*
 * A single callback that receives an issued notification's content as an info string.
 */
package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 游戏下发通知.
 */
@Keep
public interface GameIssuedListener {
    void issued(String info);
}
