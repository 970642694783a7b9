package com.beldano.sdk.util;

import android.support.annotation.NonNull;

import com.beldano.sdk.bean.EventData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import app.ads.reward.ConfigLoader;

/**
 * init installs this as the handler for every thread. It records the crash as a sys.exception
 * event and then hands it to the handler that was installed before, or ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler mInstance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {

    }

    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    private void handleException(@NonNull Throwable e) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "sys.exception";
        Map<String, Object> properties = eventsBean.properties;
        properties.put("type", "system");
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        printWriter.close();
        String content = stringWriter.toString();

        if (!ConfigLoader.isCrashLog) {
            // 只收集自己sdk的意外崩溃
            if (!content.contains("com.beldano.sdk")) {
                return;
            }
        }
        properties.put("content", content);
        MMKVUtils.saveEventData(eventsBean);
    }

    public void init() {
        // Keeps the previous default handler (not itself, on a second init) to pass crashes on.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous != this) {
            mDefaultHandler = previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(@NonNull Thread thread,
                                  @NonNull Throwable e) {
        LogTool.e(e);
        handleException(e);
        try {
            // Waits 3 s, then passes the crash to the earlier default handler, so the platform's
            // own crash handling runs. Without one, it exits with status 0.
            Thread.sleep(3000);
        } catch (InterruptedException ex) {
            LogTool.e(ex);
        }

        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, e);
            return;
        }
        System.exit(0);
    }
}
