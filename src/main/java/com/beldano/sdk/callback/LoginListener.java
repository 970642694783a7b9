package com.beldano.sdk.callback;

import android.support.annotation.Keep;

import com.beldano.sdk.bean.LoginResultBean;

/**
 * 登录回调: login success with the user info, or logout with its code.
 */
@Keep
public interface LoginListener {
    void onLoginSuccess(LoginResultBean.DataBean data);

    void onLogout(int code);
}
