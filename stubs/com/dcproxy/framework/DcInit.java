/*
 * Stand-in for the com.dcproxy host framework, which is not served here and not rebuilt: only what
 * the channel plug-in (com.prilelor.AiWan) calls. The host (the example or a test) fills it in.
 */
package com.dcproxy.framework;

public class DcInit {
    private static final DcInit INSTANCE = new DcInit();

    public static DcInit getInstance() {
        return INSTANCE;
    }

    /** The host's own start-up; after it the host calls the plug-in's initChannelSDK itself. */
    public void beginInit() {
    }
}
