/*
 * Stand-in for the GroMore mediation ad SDK, which is not served here. No ad is fetched or shown:
 * the stand-in only drives the callbacks the SDK would send, on the main thread.
 */
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The ad config is local here: it counts as loaded once initialize has run, or, with configLate
 * set, once the registered config callbacks have run, as when the real SDK still fetches it.
 */
public class GMMediationAdSdk {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static GMAdConfig config;
    /** Set by a test: the config arrives after initialize, through the config callbacks. */
    public static boolean configLate;

    public static void initialize(Context context, GMAdConfig adConfig) {
        config = adConfig;
    }

    public static boolean configLoadSuccess() {
        return config != null && !configLate;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        MAIN.post(() -> {
            configLate = false;
            callback.configLoad();
        });
    }
}
