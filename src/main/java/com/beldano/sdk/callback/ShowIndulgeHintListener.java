package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * Replaces the built-in anti-addiction hint.
 */
@Keep
public interface ShowIndulgeHintListener {
    void showIndulgeHint();
}
