package com.beldano.sdk.util;

/**
 * 防止重复点击. One shared clock for all callers: a call within the interval after the last
 * accepted one is a fast click; only accepted calls restart the interval.
 */
public class ClickUtils {

    private static final long MIN_CLICK_DELAY_TIME = 500L;
    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(MIN_CLICK_DELAY_TIME);
    }

    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
