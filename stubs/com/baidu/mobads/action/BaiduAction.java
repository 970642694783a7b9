/*
 * Stand-in for Baidu user-action reporting, which is not served here. Nothing is sent: each call
 * is recorded in calls, so a test can see that a report happened.
 */
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaiduAction {
    /** One entry per call, e.g. "logAction[PURCHASE, {"purchase_money":600}]". */
    public static final List<String> calls = new ArrayList<>();

    public static void setPrintLog(boolean print) {
        record("setPrintLog", print);
    }

    public static void init(Context context, long userActionSetId, String appSecretKey) {
        record("init", userActionSetId, appSecretKey);
    }

    public static void setActivateInterval(Context context, int days) {
        record("setActivateInterval", days);
    }

    public static void setPrivacyStatus(int status) {
        record("setPrivacyStatus", status);
    }

    public static void logAction(String action) {
        record("logAction", action);
    }

    public static void logAction(String action, JSONObject data) {
        record("logAction", action, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult", requestCode, permissions, grantResults);
    }

    private static void record(String name, Object... args) {
        calls.add(name + Arrays.deepToString(args));
    }
}
