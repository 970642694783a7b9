/*
 * Holds one shared set of executors: a disk pool, a network pool, a scheduled pool with 8 core
 * threads and a main-thread executor backed by a Handler. getInstance returns the instance built
 * when the class loads, and the public four-argument constructor accepts other executors in place
 * of these. The disk and network pools are sized from the CPU count. They differ in queue length
 * and in what happens to a rejected task.
 */
package com.beldano.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutors {

    private static final String TAG = "AppExecutors";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Example: on 8 cores each pool keeps 9 core threads and grows to at most 17.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Built when the class loads, so the pools exist from the first use of AppExecutors. Their
     * threads start only as tasks arrive.
     */
    private static final AppExecutors appExecutors = new AppExecutors();

    private final ExecutorService diskIO;

    private final Executor mainThread;

    private final ExecutorService networkIO;

    private final ScheduledExecutorService scheduledExecutor;

    public AppExecutors(ExecutorService diskIO,
                        ExecutorService networkIO,
                        Executor mainThread,
                        ScheduledExecutorService scheduledExecutor) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
        this.scheduledExecutor = scheduledExecutor;
    }

    /**
     * Up to 1024 tasks can wait. Extra threads beyond the core size start only once the queue is
     * full, and with a keep-alive of 0 they end as soon as they are idle. A task rejected with all
     * threads busy and the queue full is only logged and never runs.
     */
    private static ExecutorService diskIoExecutor() {
        return new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(1024),
                r -> new Thread(r, "disk_executor"),
                (r, executor) -> LogTool.e(TAG, "rejectedExecution: disk io executor queue overflow")
        );
    }

    public static AppExecutors getInstance() {
        return appExecutors;
    }

    private static ExecutorService networkExecutor() {
        // The network queue holds only 6 tasks. Bursts therefore reach the extra threads far sooner
        // than disk work does; a task rejected past them runs on a thread of its own, so none is
        // dropped.
        return new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(6),
                r -> new Thread(r, "network_executor"),
                (r, executor) -> {
                    LogTool.e(TAG, "rejectedExecution: network executor queue overflow");
                    new Thread(r, "network_executor").start();
                }
        );
    }

    /**
     * A ScheduledThreadPoolExecutor's delay queue is unbounded, so this rejection handler is
     * reached mainly after shutdown.
     */
    private static ScheduledExecutorService scheduledThreadPoolExecutor() {
        return new ScheduledThreadPoolExecutor(8, r -> new Thread(r, "scheduled_executor"), (r, executor) -> LogTool.e(TAG, "rejectedExecution: scheduled executor queue overflow"));
    }

    public ExecutorService diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    public ExecutorService networkIO() {
        return networkIO;
    }

    public ScheduledExecutorService scheduledExecutor() {
        return scheduledExecutor;
    }

    public AppExecutors() {
        this(diskIoExecutor(), networkExecutor(), new MainThreadExecutor(), scheduledThreadPoolExecutor());
    }

    public static class MainThreadExecutor implements Executor {

        /**
         * Posted commands run in FIFO order on the main looper, after the main thread finishes its
         * current work.
         */
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        /**
         * Private, so only AppExecutors creates instances.
         */
        private MainThreadExecutor() {

        }

        @Override
        public void execute(@NonNull Runnable command) {
            mainThreadHandler.post(command);
        }

    }

}
