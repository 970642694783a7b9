/*
 * Stand-in for the MSA device-id SDK (OAID), which is not served here. This device offers no OAID:
 * the listener hears that it is not supported, with an empty id.
 */
package com.bun.miitmdid.content;

import android.content.Context;

/** Keeps the application context of the last InitSdk call. */
public class ContextKeeper {
    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
