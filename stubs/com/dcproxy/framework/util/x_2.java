/*
 * Stand-in for the com.dcproxy host framework, which is not served here and not rebuilt: only what
 * the channel plug-in (com.prilelor.AiWan) calls. The host (the example or a test) fills it in.
 */
package com.dcproxy.framework.util;

import android.app.Application;

/** Holds the host's Application; the host sets it before the plug-in's applicationOnCreate. */
public class x_2 {
    private static Application application;

    public static Application app() {
        return application;
    }

    public static void setApp(Application app) {
        application = app;
    }
}
