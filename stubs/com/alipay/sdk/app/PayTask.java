/*
 * Stand-in for the Alipay SDK's PayTask, which no registry here serves. It is not a billing
 * service: it pays nothing and always answers unpaid, with the user-cancel result "6001".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /**
     * The resultStatus that payV2 answers. Only test code may change it; no main code sets it.
     */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Answers {resultStatus, memo, result} at once, without taking any payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", "");
        result.put("result", "");
        return result;
    }
}
