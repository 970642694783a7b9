/*
 * A success-only callback; the user data arrives as one info string.
 */
package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 游戏用户数据.
 */
@Keep
public interface GameUserDataCallback {
    void onSuccessResult(String info);
}
