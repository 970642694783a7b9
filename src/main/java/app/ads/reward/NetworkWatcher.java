/*
 * Watches connectivity while a user is logged in and the app is in the foreground, and shows a
 * hint dialog after enough consecutive offline checks. A background task checks once per second.
 * It counts consecutive offline ticks in offlineCount and compares them with maxOfflineCount,
 * which ConfigLoader sets from the arder section. startNetworkWatch reads IS_TD and isNoNetwork
 * once, so it only has an effect after the config has been applied.
 */
package app.ads.reward;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;

import java.util.concurrent.TimeUnit;

import app.dialog.NetworkHintDialog;
import lifecycle.ActivityLifecycleTracker;

public class NetworkWatcher {
    /**
     * 无网显示提示的阈值
     */
    public static volatile int maxOfflineCount;
    /**
     * 无网计数
     */
    public static volatile int offlineCount = 0;

    /**
     * 开启网络状态检测
     */
    public static void startNetworkWatch() {
        // IS_TD 开启或后台未开启无网检测时不启动
        if (Constants.IS_TD || !ConfigLoader.isNoNetwork) {
            return;
        }
        // Each call schedules another repeating task, and nothing here cancels it. The first check
        // runs after one second.
        AppExecutors.getInstance().scheduledExecutor().scheduleWithFixedDelay(() -> {
            if (ContextUtil.isDestroy(AwSDK.mApplication)) {
                return;
            }
            // A tick counts as offline only if there is no network, a login token exists and the
            // app is in the foreground. Any other tick resets the count.
            if (!Kits.isNetConnected(AwSDK.mApplication) && !Kits.Empty.check(MMKVUtils.getToken()) && ActivityLifecycleTracker.isForeground) {
                offlineCount++;
                // With a threshold of 5, the fifth consecutive offline tick posts show, and so
                // does every tick after it. If the threshold is 0 because arder was never
                // supplied, the first offline tick shows the dialog.
                if (offlineCount >= maxOfflineCount) {
                    MainLooper.getInstance().post(NetworkHintDialog::show);
                }
            } else {
                offlineCount = 0;
                // Dismiss is posted on every tick that is not counted as offline, whether or not
                // the dialog is showing.
                MainLooper.getInstance().post(NetworkHintDialog::dismiss);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }
}
