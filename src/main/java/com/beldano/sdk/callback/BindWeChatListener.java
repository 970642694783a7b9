package com.beldano.sdk.callback;

import android.support.annotation.Keep;

/**
 * 绑定微信成功, with the weixin_info the server returns.
 */
@Keep
public interface BindWeChatListener {
    void bindSuccess(String weixinInfo);
}
