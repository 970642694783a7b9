package com.beldano.sdk.util;

import android.content.Context;

public class AdvertisingIdUtil {

    /**
     * The Google advertising id comes only from Google Play services, which this SDK does not
     * bundle, and the platform offers no other source; so there is none: "". Called on a worker
     * thread (SdkFacade), which then treats "" as no id.
     */
    public static String getGoogleAdId(Context context) {
        return "";
    }
}
