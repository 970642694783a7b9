/*
 * Collects permission names through with() and permission(); request() then asks the system only
 * for those not yet granted, and report() delivers the outcome. The activity and the permission
 * list are shared by request, report and a one-shot lifecycle listener. That listener is
 * registered before requestPermissions, so it catches the resume that follows the dialog. report
 * re-reads every requested permission, not just the missing ones, so the granted and denied lists
 * together cover the whole list.
 */
package com.beldano.sdk.util.permissions;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动态权限申请: with(activity).permission(..).request(callback). Permissions not yet granted are
 * requested through the system dialog; since the SDK gets no onRequestPermissionsResult, the
 * result is read with checkSelfPermission once the activity resumes after the dialog.
 */
public class XXPermissions {

    /**
     * The request code is passed to requestPermissions, but results are read on resume and are not
     * matched against it.
     */
    private static final int REQUEST_CODE = 1025;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        // Calls append; a permission named twice is checked twice and appears twice in the
        // reported lists.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!XXPermissionUtils.isPermissionGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        // Below Android 6 permissions are granted at install time; nothing to ask.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            report(callback);
            return;
        }
        Application application = activity.getApplication();
        // The listener is registered before the dialog opens, so the resume that follows the
        // dialog reaches it.
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed == activity) {
                    // The listener unregisters itself before reporting, so the callback fires once
                    // even if the activity resumes again later.
                    application.unregisterActivityLifecycleCallbacks(this);
                    report(callback);
                }
            }
        });
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    private void report(OnPermission callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean quick = false;
        for (String permission : permissions) {
            if (XXPermissionUtils.isPermissionGranted(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // A denied permission with no rationale to show marks the whole result as quick;
                // one such permission is enough.
                quick |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        // A single grant is enough for hasPermission, and isAll is true only when nothing was
        // denied. For example, 2 of 3 granted gives hasPermission with those 2 and isAll false.
        if (!granted.isEmpty()) {
            callback.hasPermission(granted, denied.isEmpty());
        } else {
            callback.noPermission(denied, quick);
        }
    }

    /**
     * Empty lifecycle methods, so the anonymous listener in request overrides only
     * onActivityResumed.
     */
    private abstract static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
