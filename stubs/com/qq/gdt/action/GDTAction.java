/*
 * Stand-in for Tencent GDT user-action reporting, which is not served here. Nothing is sent: each
 * call is recorded in calls, so a test can see that a report happened.
 */
package com.qq.gdt.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GDTAction {
    /** One entry per call, e.g. "logAction[START_APP]". */
    public static final List<String> calls = new ArrayList<>();

    public static void init(Context context, String actionSetId, String secretKey, String channelId) {
        record("init", actionSetId, secretKey, channelId);
    }

    public static void setUserUniqueId(String userId) {
        record("setUserUniqueId", userId);
    }

    public static void logAction(String action) {
        record("logAction", action);
    }

    private static void record(String name, Object... args) {
        calls.add(name + Arrays.deepToString(args));
    }
}
