/*
 * Stand-in for Tencent GDT user-action reporting, which is not served here. Nothing is sent: each
 * call is recorded in calls, so a test can see that a report happened.
 */
package com.qq.gdt.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionUtils {
    /** One entry per call, e.g. "onLogin[LOGIN_PHONE, true]". */
    public static final List<String> calls = new ArrayList<>();

    public static void onLogin(String method, boolean success) {
        record("onLogin", method, success);
    }

    public static void onRegister(String method, boolean success) {
        record("onRegister", method, success);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int amount, boolean success) {
        record("onPurchase", type, name, id, num, channel, currency, amount, success);
    }

    private static void record(String name, Object... args) {
        calls.add(name + Arrays.deepToString(args));
    }
}
