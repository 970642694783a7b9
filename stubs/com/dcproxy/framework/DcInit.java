/*
 * Stand-in for the com.dcproxy host framework, which is not served here and not rebuilt: only what
 * the channel plug-in (com.prilelor.AiWan) calls. The host (the example or a test) fills it in.
 */
package com.dcproxy.framework;

import com.dcproxy.framework.plugin.IUserPlugin;

public class DcInit {
    private static final DcInit INSTANCE = new DcInit();

    /** The channel's user plug-in that the host loaded. */
    public static IUserPlugin userPlugin;

    public static DcInit getInstance() {
        return INSTANCE;
    }

    /** The host's start-up, which ends by starting the channel SDK. */
    public void beginInit() {
        userPlugin.initChannelSDK();
    }
}
