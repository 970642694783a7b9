/*
 * Stand-in for the Hume channel reader (Toutiao), which is not served here. The real one reads a
 * channel written into the APK; no APK here carries one, so it answers null.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return null;
    }
}
