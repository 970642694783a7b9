/*
 * Stand-in for the Toutiao AppLog game events, which are not served here. Nothing is sent: each
 * call is recorded in calls, so a test can see that a report happened.
 */
package com.bytedance.applog.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameReportHelper {
    /** One entry per call, e.g. "onEventLogin[LOGIN_PHONE, true]". */
    public static final List<String> calls = new ArrayList<>();

    public static void onEventLogin(String method, boolean success) {
        record("onEventLogin", method, success);
    }

    public static void onEventRegister(String method, boolean success) {
        record("onEventRegister", method, success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        record("onEventPurchase", type, name, id, num, channel, currency, success, amount);
    }

    private static void record(String name, Object... args) {
        calls.add(name + Arrays.deepToString(args));
    }
}
