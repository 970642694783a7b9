/*
 * Counts started activities to track foreground state. The first start sets both flags and reports
 * that online time resumes; the last stop clears both and reports that it stops. The other
 * callbacks do nothing.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import report.GameDataReporter;

/**
 * 前后台状态跟踪：有已启动的 Activity 即为前台。进入前台恢复在线计时，退到后台停止计时。
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    //应用是否在前台
    public static volatile boolean isForeground;
    //在线计时是否进行中（Socket上报的 timing）
    public static volatile boolean isOnline;

    private int startedCount;

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only the 0 to 1 transition reports.
        if (startedCount++ == 0) {
            isForeground = true;
            isOnline = true;
            GameDataReporter.reportOnlineTime(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The positive check keeps the count from going below zero when a stop arrives without a
        // matching start.
        if (startedCount > 0 && --startedCount == 0) {
            isForeground = false;
            isOnline = false;
            GameDataReporter.reportOnlineTime(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
