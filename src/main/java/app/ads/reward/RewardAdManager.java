/*
 * Loads and shows rewarded video ads through the com.bytedance.msdk mediation SDK and reports each
 * outcome to the game through AwSDK.awAdListener. loadRewardAd is the entry point. Before the SDK
 * is initialized, it stores the reward level and ad place and hands off to initAndLoadRewardAd,
 * which asks for the phone-state permission, initializes the SDK and calls loadRewardAd again.
 * While the mediation config is still pending, it retries from a config callback. The static
 * fields hold one cached ad with its id, place and level: a successful load fills them, and load
 * failure or the show listener's closing, completion, skip, verify and error callbacks clear them
 * through resetAdState. initialized and configLoaded are only ever set true here, so the SDK is
 * set up once per process.
 */
package app.ads.reward;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.bun.miitmdid.content.ContextKeeper;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.util.List;
import java.util.Map;

public class RewardAdManager {


    /**
     * Set true once the SDK reports its config present, either at once in ensureConfigLoaded or
     * from a registered config callback; loadRewardAd defers loading until it is true.
     */
    public static boolean configLoaded;

    /**
     * Requires the AW_CHANNEL_AD_APP_ID manifest meta-data; an empty value or "0" reports a load
     * failure instead of initializing. When already initialized it only reports init success and
     * returns without loading unitId, so callers that want an ad go through loadRewardAd, which
     * calls here only before initialization.
     */
    public static void initAndLoadRewardAd(Activity activity, String unitId, boolean isLoadOnly) {
        String appId = Kits.Package.getAppMetaData("AW_CHANNEL_AD_APP_ID");
        if (Kits.Empty.check(appId) || appId.equals("0")) {
            notifyLoadFailed("");
            return;
        }
        if (initialized) {
            notifyInitSuccess();
            return;
        }
        // The permission request is bound to AwSDK.mActivity, not the activity argument; the
        // activity is only passed on to loadRewardAd.
        XXPermissions.with(AwSDK.mActivity)
                .permission("android.permission.READ_PHONE_STATE")
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // The application label is read to serve as the app name in the SDK
                        // config; a NameNotFoundException here is reported as a load failure and
                        // leaves initialized false, so the next loadRewardAd tries init again.
                        try {
                            Application app = AwSDK.mApplication;
                            String packageName = app.getPackageName();
                            PackageManager packageManager = app.getPackageManager();
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                            Context appContext = ContextKeeper.getApplicationContext();
                            String appName = (String) appContext.getPackageManager().getApplicationLabel(applicationInfo);

                            GMMediationAdSdk.initialize(app, createAdConfig(appId, appName));

                            // initialized is set before the load below so that loadRewardAd takes
                            // its normal path instead of calling back into this method.
                            setInitialized(true);
                            // Starts the config check; if the config is still pending, the load
                            // below registers its own callback and retries once it arrives.
                            prepareAdConfig();

                            reportInitSuccess();
                            LogTool.d("");

                            // The unit id is empty when called from initialize(), which only sets
                            // up the SDK; otherwise the reward level and ad place stored by
                            // loadRewardAd before init are read back here.
                            if (!Kits.Empty.check(unitId)) {
                                loadRewardAd(activity, unitId, getRewardLevel(), isLoadOnly, getAdPlace());
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            LogTool.e(e);
                            onLoadFailed("");
                        }
                    }

                    // A denied permission reports init failure and leaves initialized false, so a
                    // later call asks again.
                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        onInitFailed("\u7528\u6237\u6ca1\u6709\u6388\u6743");
                    }
                });
    }

    /**
     * Initializes the SDK without loading an ad; the empty unit id skips the load, so the null
     * activity is never passed on.
     */
    public static void initialize() {
        initAndLoadRewardAd(null, "", false);
    }

    public static GMAdConfig createAdConfig(String appId, String appName) {
        return buildAdConfig(appId, appName);
    }

    /**
     * Resolves unitId to a mediation ad id through Constants.CONFIG_AD_IDS, then reuses, loads or
     * shows the cached ad; with isLoadOnly true a successful load only notifies loadSuccess and
     * the ad waits for a later show. An empty unit id, an empty id map or an unmapped unit each
     * end in notifyLoadFailed.
     */
    public static void loadRewardAd(Activity activity, String unitId, String rewardLevel, boolean isLoadOnly, String adPlace) {
        if (Kits.Empty.check(unitId)) {
            notifyLoadFailed("");
            return;
        }
        if (!initialized) {
            // kept for the load that follows the init (getRewardLevel/getAdPlace)
            setRewardLevel(rewardLevel);
            setAdPlace(adPlace);
            RewardAdManager.initAndLoadRewardAd(activity, unitId, isLoadOnly);
            return;
        }

        if (!configLoaded) {
            // config 还在请求中：在 config 回调中再加载
            GMMediationAdSdk.registerConfigCallback(() -> {
                // The flag is set before recursing so the retry passes the check above instead of
                // registering yet another callback.
                configLoaded = true;
                loadRewardAd(activity, unitId, rewardLevel, isLoadOnly, adPlace);
            });
            return;
        }

        if (Kits.Empty.check(Constants.CONFIG_AD_IDS)) {
            notifyLoadFailed("");
            return;
        }

        String adId = Constants.CONFIG_AD_IDS.get(unitId);
        if (Kits.Empty.check(adId)) {
            notifyLoadFailed("");
            return;
        }

        // 已经加载过了：仅加载时通知成功，否则直接展示
        if (rewardAd != null && !Kits.Empty.check(RewardAdManager.adId) && RewardAdManager.adId.equals(adId) && adLoaded) {
            if (isLoadOnly) {
                notifyLoadSuccess();
            } else {
                displayRewardAd(activity, adPlace);
            }
            return;
        }

        // A new GMRewardAd is built when there is none or the unit now maps to a different id; for
        // example, a cached ad for id A replaced by a request mapping to B gets a fresh instance,
        // while a same-id instance that has not finished loading is reused and loaded again.
        if (rewardAd == null || !adId.equals(RewardAdManager.adId)) {
            rewardAd = new GMRewardAd(activity, adId);
        }

        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        // The logged-in account is passed through as the user id; with no stored user or an empty
        // account an empty string is sent.
        String userId = userInfo != null && !Kits.Empty.check(userInfo.account) ? userInfo.account : "";

        // 激励视频广告信息配置
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                // 游戏中是否可以静音
                .setMuted(true)
                // 激励视频广告音量控制
                .setVolume(0.5f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                // 设置激励项名称
                .setRewardName("")
                // 设置激励项数量
                .setRewardAmount(3)
                // 设置透传的用户id
                .setUserID(userId)
                // 设置激励视频横竖屏：2 横屏，1 竖屏
                .setOrientation(Constants.IS_LANDSCAPE ? 2 : 1)
                .build();

        // Results arrive asynchronously, and the cached id, level, place and adLoaded flag are
        // written only in onRewardVideoAdLoad.
        rewardAd.loadAd(adSlot, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoCached() {
                LogTool.d("onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad() {
                LogTool.d("");
                // 缓存广告信息
                setAdId(adId);
                setRewardLevel(rewardLevel);
                setAdPlace(adPlace);
                setAdLoaded(true);
                onLoadSuccess();

                // A load-only request stops after notifying; the ad stays cached for a later
                // loadRewardAd with the same unit or a displayRewardAd call.
                if (isLoadOnly) {
                    return;
                }
                // 加载完成后展示广告
                showLoadedAd(activity, adPlace);
            }

            @Override
            public void onRewardVideoLoadFail(@NonNull AdError adError) {
                LogTool.d(adError.code + "---->" + adError.message + "----> adid:" + adId);

                // Clearing state drops the GMRewardAd instance, so the next request builds a new
                // one.
                resetAdState();

                onLoadFailed(adError.message);
            }
        });

        LogTool.d("");
    }

    /**
     * Shows the cached ad only when a load has succeeded and the SDK reports it ready; adLoaded is
     * checked first, so rewardAd is not dereferenced when nothing was loaded. Otherwise the game
     * gets a video error and the cache is cleared.
     */
    public static void displayRewardAd(Activity activity, String adPlace) {
        if (RewardAdManager.adLoaded && rewardAd.isReady()) {
            // The listener is attached on each show; every callback except show and click clears
            // the cached ad, so once a show ends the next request loads again.
            rewardAd.setRewardAdListener(new GMRewardedAdListener() {
                @Override
                public void onRewardedAdShow() {
                    LogTool.d("onRewardedAdShow");
                    onAdShown();
                }

                @Override
                public void onRewardedAdShowFail(@NonNull AdError adError) {
                    LogTool.d("onVideoError: Code:" + adError.code + "---- Error:" + adError.message);
                    onVideoFailed(adError.message);
                    resetAdState();
                }

                @Override
                public void onRewardClick() {
                    LogTool.d("onRewardClick");
                }

                @Override
                public void onRewardVerify(@NonNull RewardItem item) {
                    LogTool.d("onRewardVerify");
                    // The eCPM report runs before resetAdState because it reads rewardAd, adPlace
                    // and rewardLevel, which the reset clears.
                    reportShowEcpm();
                    onRewardVerified();
                    resetAdState();
                }

                @Override
                public void onRewardedAdClosed() {
                    LogTool.d("onRewardedAdClosed");
                    onAdClosed();
                    resetAdState();
                }

                @Override
                public void onVideoComplete() {
                    LogTool.d("onVideoComplete");
                    resetAdState();
                }

                @Override
                public void onVideoError() {
                    LogTool.d("");
                    onVideoFailed("");
                    resetAdState();
                }

                @Override
                public void onSkippedVideo() {
                    LogTool.d("onSkippedVideo");
                    resetAdState();
                }
            });
            rewardAd.showRewardAd(activity);
            LogTool.d("");
        } else {
            // 广告已过期或未就绪：通知游戏，并清除缓存以便重新加载
            onVideoFailed("");
            resetAdState();
        }
    }

    public static void showLoadedAd(Activity activity, String adPlace) {
        displayRewardAd(activity, adPlace);
    }

    /**
     * Mediation ad id of the cached ad, set on a successful load and compared in loadRewardAd to
     * decide whether the cached ad can be reused.
     */
    public static String adId;
    /**
     * rewardLevel and adPlace are also written by loadRewardAd before initialization so the load
     * that follows init can read them back, and both are sent with the eCPM report.
     */
    public static String rewardLevel;
    public static String adPlace;
    public static boolean adLoaded; //激励视频是否加载成功
    /**
     * Set once SDK initialization returns without an exception; no method here sets it back to
     * false.
     */
    public static boolean initialized;
    public static GMRewardAd rewardAd; // 有成员变量保存，直到激励回调，关闭才清空

    /**
     * Queues an analytics event through MMKVUtils.saveEventData with ad_place and level, plus the
     * show eCPM and network name when the SDK has them; any exception is logged and dropped so the
     * reward callback still proceeds.
     */
    public static void reportShowEcpm() {
        try {
            if (rewardAd != null) {
                EventData.EventsBean eventsBean = new EventData.EventsBean();
                eventsBean.event = "";
                Map<String, Object> properties = eventsBean.properties;
                if (rewardAd.getShowEcpm() != null) {
                    GMAdEcpmInfo showEcpm = rewardAd.getShowEcpm();
                    LogTool.d("" + showEcpm.getPreEcpm());
                    LogTool.d("" + showEcpm.getAdNetworkPlatformName());
                    properties.put("", showEcpm.getPreEcpm());
                    properties.put("", showEcpm.getAdNetworkPlatformName());
                }
                properties.put("ad_place", RewardAdManager.adPlace);
                properties.put("level", rewardLevel);
                MMKVUtils.saveEventData(eventsBean);
            } else {
                LogTool.d("mRewardVideoAd = null ------>" + RewardAdManager.adPlace);
            }
        } catch (Exception e) {
            LogTool.d("report empm error");
        }
    }

    /**
     * Fields go to empty strings rather than null; initialized and configLoaded are left set so
     * the SDK is not initialized again.
     */
    public static void clearState() {
        rewardAd = null;
        adId = "";
        rewardLevel = "";
        adPlace = "";
        adLoaded = false;
    }

    public static void resetAdState() {
        clearState();
    }

    /**
     * Each setter returns the value it assigns; callers here ignore the result.
     */
    public static String setAdId(String adId) {
        return RewardAdManager.adId = adId;
    }

    public static String setRewardLevel(String rewardLevel) {
        return RewardAdManager.rewardLevel = rewardLevel;
    }

    public static String getRewardLevel() {
        return rewardLevel;
    }

    public static String setAdPlace(String adPlace) {
        return RewardAdManager.adPlace = adPlace;
    }

    public static String getAdPlace() {
        return RewardAdManager.adPlace;
    }

    public static boolean setAdLoaded(boolean adLoaded) {
        return RewardAdManager.adLoaded = adLoaded;
    }

    public static boolean setInitialized(boolean initialized) {
        return RewardAdManager.initialized = initialized;
    }

    public static void prepareAdConfig() {
        ensureConfigLoaded();
    }

    /**
     * If the SDK already has its config, the flag is set at once; otherwise a callback sets it
     * later, and until then loadRewardAd registers its own callback and retries.
     */
    public static void ensureConfigLoaded() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            LogTool.d("load ad \u5f53\u524dconfig\u914d\u7f6e\u5b58\u5728\uff0c\u76f4\u63a5\u52a0\u8f7d\u5e7f\u544a");
            configLoaded = true;
        } else {
            LogTool.e("load ad \u5f53\u524dconfig\u914d\u7f6e\u4e0d\u5b58\u5728\uff0c\u6b63\u5728\u8bf7\u6c42config\u914d\u7f6e....");
            // 注册配置回调
            GMMediationAdSdk.registerConfigCallback(() -> {
                LogTool.e("load ad \u5728config \u56de\u8c03\u4e2d\u53ef\u4ee5\u52a0\u8f7d\u5e7f\u544a");
                configLoaded = true;
            });
        }
    }

    public static void reportInitSuccess() {
        notifyInitSuccess();
    }

    /**
     * Each notify method logs, then forwards to AwSDK.awAdListener; with no listener set the event
     * is only logged.
     */
    public static void notifyVideoError(String errorMsg) {
        LogTool.d("callVideoError:" + errorMsg);
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.onVideoError(errorMsg);
        }
    }

    public static void notifyInitFailed(String msg) {
        LogTool.d("callInitFailed:" + msg);
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.initFailed(msg);
        }
    }

    public static void notifyLoadFailed(String msg) {
        LogTool.d("callLoadFailed:" + msg);
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.loadFailed(msg);
        }
    }

    public static void notifyVideoClosed() {
        LogTool.d("callVideoClose()");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.onVideoClosed();
        }
    }

    public static void notifyRewardVerify() {
        LogTool.d("callRewardVerify()");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.onRewardVerify();
        }
    }

    public static void notifyVideoStart() {
        LogTool.d("callVideoStart()");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.onVideoStart();
        }
    }

    public static void notifyLoadSuccess() {
        LogTool.d("callLoadSuccess:");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.loadSuccess();
        }
    }

    public static void notifyInitSuccess() {
        LogTool.d("callInitSuccess:");
        if (AwSDK.awAdListener != null) {
            AwSDK.awAdListener.initSuccess();
        }
    }

    /**
     * The on* methods are one-call hooks that forward to the matching notify method.
     */
    public static void onInitFailed(String msg) {
        notifyInitFailed(msg);
    }

    public static void onVideoFailed(String msg) {
        notifyVideoError(msg);
    }

    public static void onAdShown() {
        notifyVideoStart();
    }

    public static void onAdClosed() {
        notifyVideoClosed();
    }

    public static void onRewardVerified() {
        notifyRewardVerify();
    }

    public static void onLoadFailed(String msg) {
        notifyLoadFailed(msg);
    }

    public static void onLoadSuccess() {
        notifyLoadSuccess();
    }

    /**
     * Builds the config handed to GMMediationAdSdk.initialize from the manifest app id and the app
     * label, with debug logging on and network test mode off.
     */
    public static GMAdConfig buildAdConfig(String appId, String appName) {
        return new GMAdConfig.Builder()
                .setAppId(appId)
                .setAppName(appName)
                .setDebug(true)
                .setOpenAdnTest(false)
                .setPangleOption(
                        new GMPangleOption.Builder()
                                .setIsPaid(false) // 穿山甲是否购买
                                .setTitleBarTheme(1) // 详见 GMPangleOption
                                .setAllowShowNotify(true) // 穿山甲是否允许SDK展示通知栏提示
                                .setAllowShowPageWhenScreenLock(true) // 是否在锁屏场景支持展示广告落地页
                                .setDirectDownloadNetworkType(new int[]{4, 5}) // 允许直接下载的网络条件
                                .setIsUseTextureView(false) // 视频播放是否使用TextureView
                                .setNeedClearTaskReset(new String[]{})
                                .setKeywords("")
                                .build()
                )
                .build();
    }


}
