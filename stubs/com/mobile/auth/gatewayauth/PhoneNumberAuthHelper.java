/*
 * Stand-in for the Aliyun one-key (carrier number) login SDK, which is not served here. A device
 * here has no carrier network, so every token request fails and the caller falls back to its
 * other login dialogs.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Replies reach the listeners on the main thread. The environment check and the prefetch fail
 * with code "600008" (no carrier network); a login-page request fails with "600002" (the page
 * cannot open), on which the caller closes it and opens its own login dialog.
 */
public class PhoneNumberAuthHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String NO_NETWORK = ret("600008", "no carrier network");
    private static PhoneNumberAuthHelper instance;

    private TokenResultListener tokenListener;
    private final PnsReporter reporter = new PnsReporter();
    public String authSDKInfo;
    public AuthRegisterXmlConfig xmlConfig;
    public final Map<String, AuthRegisterViewConfig> viewConfigs = new HashMap<>();
    public AuthUIConfig uiConfig;

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.tokenListener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        authSDKInfo = info;
    }

    public void checkEnvAvailable(int type) {
        TokenResultListener l = tokenListener;
        MAIN.post(() -> l.onTokenFailed(NO_NETWORK));
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        MAIN.post(() -> listener.onTokenFailed("", NO_NETWORK));
    }

    public void getLoginToken(Context context, int timeout) {
        TokenResultListener l = tokenListener;
        MAIN.post(() -> l.onTokenFailed(ret("600002", "login page cannot open without a carrier network")));
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
        viewConfigs.put(id, config);
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    private static String ret(String code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }
}
