/*
 * Stand-in for the Toutiao AppLog reporting SDK, which is not served here. Nothing is sent: each
 * call is recorded in calls, so a test can see that a report happened.
 */
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppLog {
    /** One entry per call, e.g. "init[appId, channelId]", "onResume[]". */
    public static final List<String> calls = new ArrayList<>();

    public static void init(Context context, InitConfig config) {
        record("init", config.aid, config.channel);
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    private static void record(String name, Object... args) {
        calls.add(name + Arrays.deepToString(args));
    }
}
