/*
 * Stand-in for the GroMore mediation ad SDK, which is not served here. No ad is fetched or shown:
 * the stand-in only drives the callbacks the SDK would send, on the main thread.
 */
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The ad config is local here: it counts as loaded once initialize has run. */
public class GMMediationAdSdk {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static GMAdConfig config;

    public static void initialize(Context context, GMAdConfig adConfig) {
        config = adConfig;
    }

    public static boolean configLoadSuccess() {
        return config != null;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        MAIN.post(callback::configLoad);
    }
}
