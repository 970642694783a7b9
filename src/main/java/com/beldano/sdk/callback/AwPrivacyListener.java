package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 隐私协议: agree or reject.
 */
@Keep
public interface AwPrivacyListener {
    void onAgree();

    void onReject();
}
