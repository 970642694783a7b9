/*
 * Stand-in for the com.dcproxy host framework, which is not served here and not rebuilt: only what
 * the channel plug-in (com.prilelor.AiWan) calls. The host (the example or a test) fills it in.
 */
package com.dcproxy.framework.plugin;

import org.json.JSONObject;

public class DcPublicPlugin {
    private static final DcPublicPlugin INSTANCE = new DcPublicPlugin();

    /** The last login the plug-in handed to the host. */
    public JSONObject loginData;

    public static DcPublicPlugin getInstance() {
        return INSTANCE;
    }

    public void loginSuccessData(JSONObject data) {
        loginData = data;
    }
}
