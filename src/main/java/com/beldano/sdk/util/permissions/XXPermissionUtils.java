/*
 * Version and permission checks used by XXPermissions. isAndroid10 tests for API level 29 (Q) or
 * later, and isPermissionGranted compares checkSelfPermission with PERMISSION_GRANTED.
 */
package com.beldano.sdk.util.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class XXPermissionUtils {

    public static boolean isAndroid10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
