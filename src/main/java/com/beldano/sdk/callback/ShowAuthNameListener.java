package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * Replaces the built-in real-name dialog.
 */
@Keep
public interface ShowAuthNameListener {
    void showAuthName(boolean show, boolean isBonus);
}
