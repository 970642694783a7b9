/*
 * Stand-in for the com.dcproxy host framework, which is not served here and not rebuilt: only what
 * the channel plug-in (com.prilelor.AiWan) calls. The host (the example or a test) fills it in.
 */
package com.dcproxy.framework.httpcontroller;

import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.funHttp.httputil.BaseJsonResponse;
import com.dcproxy.framework.funHttp.httputil.DcHttp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.SortedMap;

public class PartnerController {
    /** Where the host's server hands out parent order ids. The host (or a test) sets it; the default is a placeholder. */
    public static String PARENT_ORDER_URL = "https://sdk.gamehub.example/partner/order";

    public interface SuccessCallback {
        /** The server's order: {orderId, payType}. */
        void onSuccess(JSONObject data);

        void onFaile(String msg);
    }

    /** POSTs the order parameters to PARENT_ORDER_URL. */
    public static void SdkParentOrderId(SortedMap<String, String> params, DcPayParam payParam, SuccessCallback callback) {
        DcHttp.url(PARENT_ORDER_URL).param(params).post(new BaseJsonResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onSuccess(JSONArray data) {
                callback.onFaile("unexpected reply: " + data);
            }

            @Override
            public void onFail(JSONObject data) {
                callback.onFaile(data == null ? "" : data.optString("msg"));
            }

            @Override
            public void onMessage(String info) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
