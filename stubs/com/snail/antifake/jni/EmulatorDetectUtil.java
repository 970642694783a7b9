/*
 * Stand-in for the anti-fake emulator detector, which is not served here. It judges from the
 * android.os.Build values alone, by the markers emulator images carry (generic builds, sdk
 * products, goldfish/ranchu kernels, VirtualBox-based images such as Genymotion).
 * Under Robolectric every such value is "robolectric", which carries no marker: it answers false.
 */
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

public class EmulatorDetectUtil {

    /** True when the device looks like an emulator. */
    public static boolean a(Context context) {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        String manufacturer = lower(Build.MANUFACTURER);
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || model.contains("google_sdk")
                || product.equals("sdk")
                || product.startsWith("sdk_")
                || product.contains("_sdk")
                || product.contains("vbox")
                || product.contains("emulator")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox")
                || manufacturer.contains("genymotion")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"));
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
