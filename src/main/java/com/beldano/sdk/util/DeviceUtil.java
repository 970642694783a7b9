/*
 * Reads device and network facts for the SDK: screen size, status and navigation bar heights,
 * network type, carrier name, SIM serial, Android ID, IMEI for two slots and the Wi-Fi MAC. The
 * identifier getters first check PermissionsUtil.hasPermission and return an empty string when it
 * is false. All of them reach system services through the static AwSDK.mActivity or
 * AwSDK.mApplication, which must be set before any call. Screen size, device code and MAC are kept
 * in static fields after the first non-empty result, and the TelephonyManager is kept once it is
 * fetched. Many lookups catch exceptions and return empty, N/A or unknow instead.
 */
package com.beldano.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.permissions.XXPermissionUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceUtil {
    /**
     * Cached Wi-Fi MAC. Empty means not found yet, so a lookup that yields empty is tried again on
     * the next call.
     */
    private static String mac = "";
    /**
     * Cached device id, with the same rule: an empty value is looked up again on the next call.
     */
    private static String deviceCode = "";
    /**
     * TelephonyManager shared by getProvidersName and getIccId, fetched from AwSDK.mActivity on
     * first use.
     */
    private static TelephonyManager tm;
    /**
     * Public cache of the screen size as width*height in pixels, filled by getScreen.
     */
    public static String screen = "";
    /**
     * Request code that getIMEI passes to requestPermissions, so the activity's permission
     * callback can recognize the answer.
     */
    public final static int REQUEST_READ_PHONE_STATE = 1;

    /**
     * Looks up the platform dimen status_bar_height by name and returns it in pixels.
     */
    public static int getStatusBarHeight(Activity context) {
        Resources resources = context.getResources();
        int resourcesId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourcesId);
    }

    /**
     * The result is the platform dimen navigation_bar_height in pixels, looked up by name.
     */
    public static int getNavigationBarHeight(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point realPoint = new Point();
        Point point = new Point();
        display.getSize(point);
        display.getRealSize(realPoint);
        Resources resources = context.getResources();
        return resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    /**
     * Maps the active connection to WIFI, 2G, 3G, 4G, the subtype name or unknow. Example: a
     * connected mobile network with subtype LTE gives 4G, while no active or no connected network
     * leaves the string empty, which becomes unknow.
     */
    public static String GetNetworkType() {
        String strNetworkType = "";
        ConnectivityManager connectivity = (ConnectivityManager) AwSDK.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    strNetworkType = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // The subtype name is the fallback label for any mobile subtype that the
                    // switch below does not list.
                    String isp = info.getSubtypeName();
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            strNetworkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            strNetworkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            strNetworkType = "4G";
                            break;
                        default:
                            // Three 3G technologies are matched by name rather than by constant.
                            // Any other name is returned as it is, and an empty one becomes unknow
                            // below.
                            if (isp.equalsIgnoreCase("TD-SCDMA") || isp.equalsIgnoreCase("WCDMA") || isp.equalsIgnoreCase("CDMA2000")) {
                                strNetworkType = "3G";
                            } else {
                                strNetworkType = isp;
                            }
                            break;
                    }

                }
            }
        }
        // Reached with an empty value when there is no connection, when the connection is neither
        // Wi-Fi nor mobile, or when the subtype name is empty.
        if (Kits.Empty.check(strNetworkType)) {
            strNetworkType = "unknow";
        }
        return strNetworkType;
    }

    /**
     * Maps the SIM operator code (MCC+MNC) to one of three carrier names by prefix. Unlisted
     * codes, or a failed read, give unknow.
     */
    public static String getProvidersName() {
        if (!PermissionsUtil.hasPermission) return "";

        if (tm == null)
            tm = (TelephonyManager) AwSDK.mActivity.getSystemService(Context.TELEPHONY_SERVICE);

        String providersName = null;
        String simOperator = null;
        try {
            // Any exception leaves simOperator null, which gives unknow.
            simOperator = tm.getSimOperator();
        } catch (Exception e) {
        }
        if (simOperator == null)
            return "unknow";
        if (simOperator.startsWith("46000") || simOperator.startsWith("46002")) {
            providersName = "中国移动";
        } else if (simOperator.startsWith("46001") || simOperator.startsWith("46006") || simOperator.startsWith("46009")) {
            providersName = "中国联通";
        } else if (simOperator.startsWith("46003") || simOperator.startsWith("46005") || simOperator.startsWith("46011")) {
            providersName = "中国电信";
        } else {
            providersName = "unknow";
        }
        return providersName;
    }

    /**
     * Returns the SIM serial number. It returns N/A without READ_PHONE_STATE or on an exception,
     * and empty when the SDK's permission flag is off.
     */
    public static String getIccId() {
        if (!PermissionsUtil.hasPermission) return "";
        String iccid = "N/A";
        if (tm == null) {
            tm = (TelephonyManager) AwSDK.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        }
        try {
            if (ActivityCompat.checkSelfPermission(AwSDK.mActivity,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "N/A";
            }
            iccid = tm.getSimSerialNumber();
        } catch (Exception e) {
        }
        return iccid;
    }

    /**
     * Returns the cached value once it is set. Otherwise it builds the value from the default
     * display's metrics, e.g. 1080*1920.
     */
    public static String getScreen() {
        if (!Kits.Empty.check(screen))
            return screen;
        WindowManager wm = (WindowManager) AwSDK.mApplication.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screen = Integer.toString(metrics.widthPixels) + "*" + metrics.heightPixels;
        return screen;
    }

    public static String getAndroidId() {
        if (!PermissionsUtil.hasPermission) return "";
        String id = Settings.System.getString(AwSDK.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Kits.Empty.check(id)) {
            id = "";
        }
        return id;
    }

    /**
     * Without READ_PHONE_STATE it asks the user for it and returns empty at once, so a value comes
     * only on a later call after the grant. Otherwise it returns getDeviceCode's cached device id,
     * or empty if that lookup throws.
     */
    public static String getIMEI() {
        if (!PermissionsUtil.hasPermission) return "";
        if (ActivityCompat.checkSelfPermission(AwSDK.mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AwSDK.mActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
            return "";
        }
        String deviceID = "";
        try {
            deviceID = getDeviceCode(AwSDK.mApplication);
        } catch (Exception e) {
            deviceID = "";
        }
        if (Kits.Empty.check(deviceID)) {
            deviceID = "";
        }
        return deviceID;
    }

    /**
     * Reads the IMEI of the second slot by calling getImei(int) through reflection with slot index
     * 1. It returns empty when XXPermissionUtils.isAndroid10() is true, without the permission,
     * when the method is missing or throws, or when the result is null.
     */
    public static String getIMEI_2() {
        if (!PermissionsUtil.hasPermission) return "";
        if (XXPermissionUtils.isAndroid10()) {
            return "";
        }
        if (ActivityCompat.checkSelfPermission(AwSDK.mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager manager = (TelephonyManager) AwSDK.mApplication.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> clazz = manager.getClass();
        //try catch获取slot2的IMEI码（异常兼容）
        try {
            Method getImei = clazz.getDeclaredMethod("getImei", int.class);
            Object imei = getImei.invoke(manager, 1);
            if (imei != null) {
                return imei.toString();
            }
            return "";
        } //反射调用方法异常
        catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            return "";
        }
    }

    /**
     * Returns the cached device id when one is set; otherwise it asks the TelephonyManager. An
     * empty result is stored as empty, so later calls try again.
     */
    private static String getDeviceCode(@android.support.annotation.NonNull Context context) {
        if (!PermissionsUtil.hasPermission) return "";
        if (XXPermissionUtils.isAndroid10()) {
            return "";
        }
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        if (!TextUtils.isEmpty(deviceCode)) {
            return deviceCode;
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = "";
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            code = manager.getDeviceId();
        } catch (Exception e) {
        }
        if (Kits.Empty.check(code)) {
            code = "";
        }
        deviceCode = code;
        return deviceCode;
    }

    /**
     * Chooses how to read the MAC by Android release: WifiInfo below 6.0 (M), the sysfs file on
     * 6.x, and the wlan0 network interface from 7.0 (N) on. A null result becomes empty, and only
     * a non-empty one stays cached.
     */
    @SuppressLint("MissingPermission")
    public static String getMac() {
        if (!PermissionsUtil.hasPermission) return "";
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.M) {
            mac = getMacDefault();
        } else if (version < Build.VERSION_CODES.N) {
            mac = getMacAddress();
        } else {
            mac = getMacFromHardware();
        }
        if (mac == null) {
            mac = "";
        }
        return mac;
    }

    /**
     * Asks WifiManager for the current connection's MAC and uppercases it. It returns empty when
     * ContextUtil reports the application destroyed or when no connection info is available.
     */
    private static String getMacDefault() {
        if (!PermissionsUtil.hasPermission) return "";
        if (ContextUtil.isDestroy(AwSDK.mApplication)) {
            return "";
        }
        String mac = "";
        WifiManager wifi = (WifiManager) AwSDK.mApplication.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
        }
        if (info == null) {
            return mac;
        }
        mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    /**
     * Runs cat on the wlan0 address file in sysfs and keeps the first line, trimmed. An
     * IOException leaves the result empty.
     */
    private static String getMacAddress() {
        if (!PermissionsUtil.hasPermission) return "";
        String mac = "";
        String MAC_ROUTE_FILE = "/sys/class/net/wlan0/address";
        try {
            Process process = Runtime.getRuntime().exec("cat " + MAC_ROUTE_FILE);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            // Stops at the first line read, and a stream that ends at once leaves mac empty.
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    mac = line.trim();
                    break;
                }
            }
        } catch (IOException ex) {
        }
        return mac;
    }

    /**
     * Scans the network interfaces for wlan0 and formats its hardware address as colon-separated
     * uppercase hex pairs.
     */
    private static String getMacFromHardware() {
        if (!PermissionsUtil.hasPermission) return "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equals("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 interface without a hardware address ends the search with an empty
                // result.
                if (macBytes == null) {
                    return "";
                }
                StringBuilder address = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two hex digits and a colon, e.g. bytes 0x0A and 0x1B give
                    // 0A:1B:, and the trailing colon is then removed.
                    address.append(String.format("%02X:", b));
                }
                if (!TextUtils.isEmpty(address)) {
                    address.deleteCharAt(address.length() - 1);
                }
                return address.toString();
            }
        } catch (Exception e) {
        }
        // Reached when no interface is named wlan0 or when listing the interfaces throws.
        return "";
    }

    public static String getPackageName() {
        return AwSDK.mApplication.getPackageName();
    }
}
