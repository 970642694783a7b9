/*
 * Stand-in for the com.dcproxy host framework, which is not served here and not rebuilt: only what
 * the channel plug-in (com.prilelor.AiWan) calls. The host (the example or a test) fills it in.
 */
package com.dcproxy.framework.funHttp.httputil;

import org.json.JSONArray;
import org.json.JSONObject;

/** The answer to a DcHttp request, on the main thread. */
public abstract class BaseJsonResponse {
    /** A 2xx reply holding a JSON object. */
    public abstract void onSuccess(JSONObject data);

    /** A 2xx reply holding a JSON array. */
    public abstract void onSuccess(JSONArray data);

    /** Any other reply, with its body when that is a JSON object; null when the request failed. */
    public abstract void onFail(JSONObject data);

    /** The "msg" of a failed reply, when it has one. */
    public abstract void onMessage(String info);

    /** Last, after every request. */
    public abstract void onComplete();
}
