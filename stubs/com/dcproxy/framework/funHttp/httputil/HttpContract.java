/*
 * Stand-in for the com.dcproxy host framework, which is not served here and not rebuilt: only what
 * the channel plug-in (com.prilelor.AiWan) calls. The host (the example or a test) fills it in.
 */
package com.dcproxy.framework.funHttp.httputil;

/** The host's server addresses. The host (or a test) sets them; the defaults are placeholders. */
public class HttpContract {
    /** Checks a channel account and token; answers {user_id, token, username}. */
    public static String SDK_AUTHLOGIN = "https://sdk.gamehub.example/partner/authlogin";
}
