package com.beldano.sdk.base;

import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.io.IOException;

import app.ads.reward.LoginManager;
import http.HttpError;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives one API reply on the main thread. By default a reply closes the progress dialog, and
 * a failure closes it and shows the error's message.
 */
public class BaseHttpListener<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        ProgressDialogUtil.getInstance().close();
    }

    /** Any failure reaches onFail as an HttpError; one without a server reply has type -1. */
    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpError) {
            onFail((HttpError) e);
            return;
        }
        LogTool.e(e);
        onFail(new HttpError(-1, e instanceof IOException ? ResourceUtil.getString("aw_net_fail_hint")
                : ResourceUtil.getString("aw_error_unknow") + e.getMessage()));
    }

    @Override
    public void onComplete() {
    }

    /** A 401 (the token is no longer valid) also ends the login: onLogout and the login dialog. */
    public void onFail(HttpError e) {
        handleFail(e, true);
        if (e.getType() == 401) {
            LoginManager.logout();
        }
    }

    protected void handleFail(HttpError e, boolean showToast) {
        LogTool.e("http fail " + e.getType() + ": " + e.getMessage());
        ProgressDialogUtil.getInstance().close();
        if (showToast) {
            ToastUtil.toast(e.getMessage());
        }
    }
}
