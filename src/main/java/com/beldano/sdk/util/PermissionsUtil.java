/*
 * Runs the startup step that asks for phone-state and storage permission before the splash, then
 * calls startSplash on either outcome, so startup goes on even when permission is denied. A denial
 * is saved through MMKVUtils, so later launches skip the request and go straight to startSplash
 * without phone permission. startSplash then starts login, channel and reporting, sets up the
 * device id and ads only when permission was granted, and shows the splash ad.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.PopupWindow;

import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.util.List;

import app.dialog.SplashAdHelper;
import app.ads.reward.RewardAdManager;
import app.ads.reward.DeviceIdentifier;
import app.ads.reward.OneKeyLoginHelper;
import report.GameDataReporter;

public class PermissionsUtil {

    /** 需要动态申请的权限 */
    public final static String[] PERMISSIONS_ALL = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Set true by startSplash whether or not permission was granted, so it shows that the startup
     * step has run, not that permissions were granted.
     */
    public static boolean hasPermission;

    /**
     * 出现引导页，跳转启动页之前，需要先申请手机权限
     */
    public static void initPermission(@NonNull final Activity activity, final PopupWindow popupWindow) {
        // Once a denial is saved, the request is never shown again.
        if (MMKVUtils.isRejectPermission()) {
            //之前已拒绝过权限的情况
            startSplash(false, popupWindow);
        } else {
            //申请手机状态和存储权限
            XXPermissions.with(activity)
                    .permission(PERMISSIONS_ALL)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // isAll is not checked, so a partial grant also takes the granted
                            // path.
                            startSplash(true, popupWindow);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            //没有手机读写权限的情况
                            startSplash(false, popupWindow);
                            // Saved after startSplash has run, so only later launches skip the
                            // request.
                            MMKVUtils.setRejectPermission();
                        }
                    });
        }
    }

    private static void startSplash(boolean hasPhonePermission, PopupWindow popupWindow) {
        // Also notifies AwSDKNotifier of privacy consent and dismisses the popup before any SDK
        // setup starts.
        hasPermission = true;
        AwSDKNotifier.notifyAwPrivacy(true);

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        OneKeyLoginHelper.initOneKeyLogin();
        ChannelManage.initTouTiao();
        ChannelManage.handleBaiduPermission();

        // Reading the device id and starting ads need READ_PHONE_STATE, so they run only on the
        // granted path.
        if (hasPhonePermission) {
            DeviceIdentifier.initImei();
            // 初始化广告
            RewardAdManager.initialize();
        }

        // 发送激活上报
        MainLooper.getInstance().postDelayed(() -> ChannelManage.activateReport(), 1000);
        //sys.startup
        MMKVUtils.saveEventData("sys.startup");
        // Scheduled 1000 ms later, the activation report runs after the startup event has been
        // saved and reporting has been set up.
        GameDataReporter.init();


        // The splash ad is shown last, after all setup has started.
        SplashAdHelper.showSplash();
    }
}
