package com.beldano.sdk.util;

import android.widget.Toast;

import com.beldano.sdk.AwSDK;

/**
 * Toasts through the application context. Callable from any thread: the toast is posted to the
 * main thread.
 */
public class ToastUtil {

    public static void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    public static void toast(String msg, int duration) {
        MainLooper.getInstance().post(() -> Toast.makeText(AwSDK.mApplication, msg, duration).show());
    }
}
