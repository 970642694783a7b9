package com.beldano.sdk.util;

import android.app.Activity;
import android.content.Context;

public class ContextUtil {

    /**
     * True for null, or for an activity that is finishing or destroyed. Other contexts (such as the
     * application) count as alive.
     */
    public static boolean isDestroy(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
