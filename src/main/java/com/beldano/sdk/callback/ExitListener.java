package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 退出游戏弹窗: confirm or cancel.
 */
@Keep
public interface ExitListener {
    void onSuccess();

    void onCancel();
}
