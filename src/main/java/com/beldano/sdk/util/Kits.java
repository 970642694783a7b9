/*
 * Gathers static helpers used across the SDK: null and empty checks, input validators, image
 * download, URL parameter rewriting, app and package queries, clipboard and browser launching, and
 * process shutdown. When a validator rejects input it shows a toast built from a ResourceUtil
 * string key. Several helpers read the SDK-wide AwSDK.mApplication or AwSDK.mActivity fields
 * instead of taking a Context, so those fields must be set before these helpers are called. Of
 * those helpers, getAppMetaData, getVersionCode and getVersionName return a default value when the
 * field is null.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.beldano.sdk.AwSDK;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Description : 常用方法
 */
public class Kits {
    /**
     * The overloads are chosen at compile time by the argument's static type. A List passed as
     * Object goes to check(Object), where only null counts as empty, while the typed overloads
     * also treat a size or length of 0 as empty.
     */
    public static class Empty {
        public static boolean check(Object object) {
            return object == null;
        }

        /**
         * 判断List是否为空
         *
         * @param list List
         * @return boolean
         */
        public static boolean check(List list) {
            return list == null || list.isEmpty();
        }

        /**
         * 判断集合是否为空
         *
         * @param set HashSet
         * @return boolean
         */
        public static boolean check(Set set) {
            return set == null || set.isEmpty();
        }

        /**
         * 判断数组是否为空
         *
         * @param array byte[]
         * @return boolean
         */
        public static boolean check(byte[] array) {
            return array == null || array.length == 0;
        }

        public static boolean check(Object[] array) {
            return array == null || array.length == 0;
        }

        public static boolean check(Map map) {
            return map == null || map.isEmpty();
        }

        public static boolean check(String text) {
            // A string of spaces is not empty here, so " " returns false.
            return text == null || "".equals(text);
        }

        public static boolean isDigitsOnly(String str) {
            // Null and "" are rejected first. Otherwise every char must be a digit, so "0123"
            // passes while "-1" and "1.5" fail.
            return str != null && !"".equals(str) && TextUtils.isDigitsOnly(str);
        }
    }

    /**
     * 将给定网络地址转为bitmap
     *
     * @param urlString 图片地址
     * @return 网络图片
     */
    public static Bitmap urlToBitmap(String urlString) {
        // Returns null for a malformed URL, for any IOException, or when the data cannot be
        // decoded. The request and the decode run synchronously on the calling thread.
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();
            // decodeStream returns null when the bytes are not an image it can decode, and that
            // null is what the method returns.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Bitmap转化为Byte[]
     */
    public static byte[] bmpToByteArray(Bitmap bitmap) {
        // Copies the raw pixels in the bitmap's own config layout, not an encoded PNG or JPEG. For
        // example, a 100x100 ARGB_8888 bitmap gives 100*100*4 = 40000 bytes. The buffer is sized
        // from getByteCount, so copyPixelsToBuffer fills it exactly.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);
        return byteBuffer.array();
    }

    /**
     * 更改getUrlParam的键对应的值
     *
     * @param url   网站地址
     * @param field 键
     * @param value 值
     */
    public static String changeParamForKey(String url, String field, String value) {
        if (Empty.check(url) || Empty.check(field)) return url;

        // The lookbehind keeps the preceding "?" or "&" out of the match, so only the pair itself
        // is replaced and the separator stays in place.
        String regex = "(?<=^|[?&])(" + field + "=[^&]*)";
        // Replaces every "field=..." up to the next "&" that starts the text or follows "?" or "&".
        // For example, "a?x=1&yx=2" with x set to 9 gives "a?x=9&yx=2", and a URL without the
        // field comes back unchanged. field is used as a regex and value as a replacement string,
        // so regex metacharacters in field and "$" or "\" in value are interpreted, not copied.
        return url.replaceAll(regex, field + "=" + value);
    }

    /**
     * 校验账号昵称
     */
    public static boolean checkAccountAlias(String aliasName) {
        // The checks run in order and only the first failure shows a toast. Accepted lengths are 4
        // to 20 chars inclusive, so "abcd" passes and "abc" fails.
        if (Empty.check(aliasName)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_account_alias"));
            return false;
        } else if (aliasName.length() < 4) {
            ToastUtil.toast(ResourceUtil.getString("aw_alias_length_hint"));
            return false;
        } else if (aliasName.length() > 20) {
            ToastUtil.toast(ResourceUtil.getString("aw_alias_length_hint_max"));
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkIdCard(String idcard, boolean showToast) {
        if (Empty.check(idcard)) {
            if (showToast) {
                ToastUtil.toast(ResourceUtil.getString("aw_please_input_idcard_number"));
            }
            return false;
        } else if (!idcard.matches("[0-9]{17}[0-9xX]")) {
            if (showToast) {
                ToastUtil.toast(ResourceUtil.getString("aw_please_input_idcard_number_correct"));
            }
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkName(String name) {
        if (Empty.check(name)) {
            return false;
        }

        if (name.contains("·")) {
            // With a separator dot, the name must be one run of chars in U+4E00–U+9FA5, then
            // exactly one U+00B7, then another run. A leading dot, a trailing dot or a second dot
            // fails.
            return name.matches("^[\\u4e00-\\u9fa5]+[\u00B7][\\u4e00-\\u9fa5]+$");
        }

        // Without the dot, every char must be in U+4E00–U+9FA5, so Latin letters, digits and
        // spaces all fail.
        return name.matches("^[\\u4e00-\\u9fa5]+$");
    }

    public static boolean checkPW(String pw) {
        // Accepts lengths 6 to 18 inclusive. The content of the password is not checked.
        if (Empty.check(pw) || pw.length() < 6 || pw.length() > 18) {
            ToastUtil.toast(ResourceUtil.getString("aw_hint_input_pw"));
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkPhone(String phone) {
        // Only a minimum length of 11 is tested, so longer text or text containing non-digits
        // still passes.
        if (Empty.check(phone) || phone.length() < 11) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_phone"));
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkVerifyCode(String verifyCode) {
        // Only a minimum length of 6 is tested.
        if (Empty.check(verifyCode) || verifyCode.length() < 6) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_verify"));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 移除任务栈
     */
    private static void finishAndRemoveTask(Context context) {
        // ActivityManager.getAppTasks and AppTask.finishAndRemoveTask exist from API 21, so on
        // earlier versions this does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        try {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            // Removes each task of this app whose base intent names a component. An exception
            // while reading or removing tasks is logged and ends the loop.
            for (ActivityManager.AppTask taskInfo : tasks) {
                if (taskInfo.getTaskInfo().baseIntent.getComponent() != null) {
                    taskInfo.finishAndRemoveTask();
                }
            }
        } catch (Exception e) {
            LogTool.e(e.getMessage());
        }
    }

    public static boolean isLandscapeScreen(@NonNull Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNetConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no default network is active, which counts as not
        // connected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isOnMainThread() {
        // Compares the current thread with the main Looper's thread, so it can be called from any
        // thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static boolean isToday(Date date) {
        // Both dates are formatted in the default time zone and compared as text, so the check is
        // by calendar day: 23:59 yesterday and 00:01 today differ. A new SimpleDateFormat is made
        // per call, so no formatter instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = format.format(new Date());
        return format.format(date).equals(today);
    }

    /**
     * 将所有应用进程关闭
     */
    public static void killProcessAndTask() {
        // Reads the app from AwSDK.mApplication, which must already be set.
        Application app = AwSDK.mApplication;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // Each process under this app's uid is killed, this one last, because nothing after it
        // runs once this process's own pid is killed. Task removal runs before that.
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            int uid = Process.myUid();
            if (uid == appProcessInfo.uid) {
                // Task removal runs once for each process of this uid found in the list.
                finishAndRemoveTask(app);
                if (appProcessInfo.pid != Process.myPid()) Process.killProcess(appProcessInfo.pid);
            }
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Returns null, not an empty map, for null or empty input, so callers must check the result.
     */
    public static Map<String, String> sortMapByKey(Map<String, String> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        // The copy orders keys by String.compareTo, that is by UTF-16 code units: "B" sorts before
        // "a", and "a10" sorts before "a2". A null key makes compareTo throw while the map is
        // filled.
        Map<String, String> sortedMap = new TreeMap<>(new MapKeyComparator());
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    /**
     * 自定义KeyMAP.Entry的排序
     */
    public static class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            // Gives the same order as String's natural ordering.
            return str1.compareTo(str2);
        }
    }

    public static class App {
        public static void copyClipboard(Activity activity, String copyContent) {
            ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Replaces the primary clip with a plain-text clip labelled "Label". The label is
            // metadata and is not part of the copied text.
            clip.setPrimaryClip(ClipData.newPlainText("Label", copyContent));
        }

        public static String getClipboardContent(Context context) {
            String returnStr = "";
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {//检查粘贴板是否有数据
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {//检查粘贴板里的文本数据
                    // Only the first item is read. coerceToText also turns URI or intent items
                    // into text, and any missing piece leaves the result "".
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null) {
                        CharSequence charSequence = item.coerceToText(context);
                        if (charSequence != null) {
                            returnStr = charSequence.toString();
                        }
                    }
                }
            }
            return returnStr;
        }

        /**
         * 用浏览器打开网址
         *
         * @param context   上下文
         * @param targetUrl 目标网址
         */
        public static void openBrowser(Activity context, String targetUrl) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                // resolveActivity checks that some activity can show the URL before starting one,
                // so a URL that nothing handles shows a toast instead of failing. Any exception
                // shows the separate failure toast.
                ComponentName componentName = intent.resolveActivity(packageManager);
                if (componentName != null) {
                    // A fresh intent with the same action and data is started, matching the one
                    // just resolved.
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(targetUrl));
                    context.startActivity(intent);
                } else ToastUtil.toast(ResourceUtil.getString("aw_phone_no_browser"));
            } catch (Exception e) {
                ToastUtil.toast(ResourceUtil.getString("aw_open_browser_fail"));
            }
        }

        /**
         * 在第三方跳转app
         */
        public static void startApplication(@NonNull Activity activity, String packageName, String downUrl) {
            // An installed app is launched through its launcher intent. If the package is missing,
            // or the launch throws, downUrl is opened in the browser instead.
            if (Package.isApplicationInstall(activity, packageName)) {
                try {
                    PackageManager pm = activity.getPackageManager();
                    Intent it = pm.getLaunchIntentForPackage(packageName);
                    activity.startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                    openBrowser(activity, downUrl);
                }

            } else {
                openBrowser(activity, downUrl);
            }
        }

        /**
         * 跳转至另一个app应用
         *
         * @param activity          当前activity
         * @param anotherPackage    另一个包名
         * @param anotherPageName   另一个页面名称
         * @param anotherAppChnName 另一个app的中文名称
         */
        public static void startApplication(@NonNull Activity activity, String anotherPackage, String anotherPageName, String anotherAppChnName) {
            if (Package.isApplicationInstall(activity, anotherPackage)) {
                // Starts the named activity of the other package as a launcher entry in a new
                // task.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName(anotherPackage, anotherPageName);
                intent.setComponent(cn);
                activity.startActivity(intent);
            } else {
                // The toast text is the two resource strings with the given app name placed
                // between them.
                ToastUtil.toast(ResourceUtil.getString("aw_you_no_install") + anotherAppChnName + "，" + ResourceUtil.getString("aw_please_install"));
            }
        }
    }

    public static class Package {
        /**
         * 获取app版本代码
         *
         * @return AppVersionCode
         */
        public static int getVersionCode() {
            // Uses the SDK's current activity. Returns 0 when that activity is null or its package
            // info cannot be found.
            Activity activity = AwSDK.mActivity;
            if (activity == null) return 0;

            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(activity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return pi != null ? pi.versionCode : 0;
        }

        /**
         * 获取app版本名称
         *
         * @return AppVersionName
         */
        public static String getVersionName() {
            Activity activity = AwSDK.mActivity;
            // Like getVersionCode, returns "" when the activity is null or the lookup fails.
            if (activity == null) return "";

            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(activity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return pi != null ? pi.versionName : "";
        }

        /**
         * 判断应用是否安装
         *
         * @param packageName 应用包名
         */
        public static boolean isApplicationInstall(@NonNull Activity activity, String packageName) {
            if (Empty.check(packageName)) {
                return false;
            }
            PackageManager packageManager = activity.getPackageManager();
            // Scans the full installed-package list and compares names exactly. A null or empty
            // name returns false before any lookup.
            List<PackageInfo> packInfos = packageManager.getInstalledPackages(0);

            for (PackageInfo packInfo : packInfos) {
                String packName = packInfo.packageName;
                if (packName.equals(packageName))
                    return true;
            }
            return false;
        }

        /**
         * 判断微信是否安装
         */
        public static boolean isWXInstalled() {
            Application app = AwSDK.mApplication;

            // Uses the same exact-name scan as isApplicationInstall against a fixed package name,
            // and shows a toast when that package is missing.
            List<PackageInfo> packages = app.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }

            ToastUtil.toast(ResourceUtil.getString("aw_no_install_wechat_hint"));
            return false;
        }

        /**
         * 判断是否安装支付宝
         */
        public static boolean isAliPayInstalled() {
            // Tests whether any installed activity handles this fixed URI scheme instead of
            // looking up a package name. When nothing matches, a toast is shown.
            Uri uri = Uri.parse("alipays://platformapi/startApp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ComponentName componentName = intent.resolveActivity(AwSDK.mApplication.getPackageManager());
            if (componentName != null) {
                return true;
            }

            ToastUtil.toast(ResourceUtil.getString("aw_no_install_alipay_hint"));
            return false;
        }

        /**
         * 返回当前进程name
         */
        public static String getProcessName(Context context) {
            if (context == null) return null;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Finds this process's pid among the running app processes. Returns null when the
            // context is null or no entry matches.
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == Process.myPid()) {
                    return processInfo.processName;
                }
            }
            return null;
        }

        /**
         * 获取app配置的元数据值，渠道Id会优先从渠道包中读取
         *
         * @param key 元数据键
         */
        public static String getAppMetaData(String key) {
            String value = "";

            Application app = AwSDK.mApplication;
            if (app == null) return value;
            if (TextUtils.isEmpty(key)) return value;

            //强制写入的渠道Id
            if (key.equals("AW_CHANNEL_ID")) {
                // For the channel key, the AW_SDK_CHANNEL_TYPE metadata picks which library reads
                // a channel written into the package. It is read by a nested call with a different
                // key, so the recursion stops there. Only a non-empty channel is returned;
                // otherwise the manifest lookup below runs.
                String channelType = getAppMetaData("AW_SDK_CHANNEL_TYPE");
                if (channelType.equals("toutiao")) {
                    String channel = HumeSDK.getChannel(app);
                    LogTool.d("头条channelId ：" + channel);
                    if (!Empty.check(channel)) {
                        return channel;
                    }
                } else if (channelType.equals("tencent")) {
                    String channel = ChannelReaderUtil.getChannel(app);
                    LogTool.d("广点通channelId ：" + channel);
                    if (!Empty.check(channel)) {
                        return channel;
                    }
                }
            }

            try {
                PackageManager packageManager = app.getPackageManager();
                if (packageManager != null) {
                    //获取指定包名的程序信息:需要获取ApplicationInfo.metaData值，写入flag（PackageManager.GET_META_DATA）
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle metaData = applicationInfo.metaData;
                    if (metaData != null && metaData.containsKey(key)) {

                        Object valueObj = metaData.get(key);//值可能为"",null

                        // A present key with a null value keeps "". Any other value is turned into
                        // text, so an integer meta-data value of 1001 returns "1001".
                        if (!Empty.check(valueObj)) {
                            value = String.valueOf(valueObj);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogTool.e(e);
            }
            return value;
        }
    }
}
