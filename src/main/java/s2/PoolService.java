package s2;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;

import f2.ServiceApi;

/**
 * A scheduler over an executor whose threads are daemons named after the scheduler.
 */
abstract class PoolService extends ServiceApi {

    private final Executor executor;

    PoolService(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void schedule(Runnable work) {
        executor.execute(work);
    }

    static ThreadFactory threads(String name) {
        return work -> {
            Thread thread = new Thread(work, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
