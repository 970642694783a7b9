/*
 * An argument-free callback for a failed token refresh, giving no reason or error code.
 */
package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 刷新token失败.
 */
@Keep
public interface RefreshTokenFailListener {
    void onFail();
}
