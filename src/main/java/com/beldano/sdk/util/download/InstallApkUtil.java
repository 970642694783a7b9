package com.beldano.sdk.util.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Installs a downloaded APK. On Android 8+ without the "install unknown apps" permission, the
 * settings page is opened first; its result comes back through AwSDK.onActivityResult with
 * CODE_APPLY_INSTALL_UNKNOWN_APP, which installs APK_FILE_PATH.
 */
public class InstallApkUtil {

    public static final int CODE_APPLY_INSTALL_UNKNOWN_APP = 10086;
    /** The APK waiting for the install permission. */
    public static String APK_FILE_PATH;

    /**
     * An APK is intact when the package manager can parse it.
     */
    public static boolean apkIsIntact(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    public static void checkPermission(Activity activity, String path) {
        APK_FILE_PATH = path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, CODE_APPLY_INSTALL_UNKNOWN_APP);
            return;
        }
        installApk(activity, new File(path));
    }

    /**
     * From Android 7 the file is shared through the FileProvider "<package>.fileprovider".
     */
    public static void installApk(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
