/*
 * Installs RxJava's single, computation, io and new-thread schedulers through the RxJavaPlugins
 * init hooks once, when the class is first loaded. Each factory returns the instance held by a
 * nested holder class, and the JVM initializes a holder only on first access, so each scheduler is
 * built only when its factory is actually called. If an init handler is already set in
 * RxJavaPlugins, that handler decides whether the factory runs at all. The io result is cached in
 * service and passed through the io hook again on every getService call.
 */
package app.provider;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * The schedulers are set up in a fixed order: single, computation, io, then the trampoline, then
 * new-thread. service keeps whatever initIoScheduler returned, and it is set before the trampoline
 * loads.
 */
public final class ServiceLocator {

    /**
     * Holds the io scheduler chosen at class load, before any per-call hook is applied; getService
     * is the accessor that applies the hook.
     */
    public static final Scheduler service;

    static {
        RxJavaPlugins.initSingleScheduler(new FirstFactory());
        RxJavaPlugins.initComputationScheduler(new PrimaryFactory());
        // initIoScheduler hands back whatever an init handler built from the factory, or the
        // factory's own IoScheduler when no handler is set.
        service = RxJavaPlugins.initIoScheduler(new SecondaryFactory());
        TrampolineScheduler.instance();
        RxJavaPlugins.initNewThreadScheduler(new LastFactory());
    }

    /**
     * The stored scheduler is passed through onIoScheduler each time, so a handler set after class
     * load can still replace it for later callers.
     */
    public static Scheduler getService() {
        return RxJavaPlugins.onIoScheduler(service);
    }

    public static final class PrimaryFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return BaseServiceHolder.instance;
        }
    }

    /**
     * Holders are the only place the schedulers are constructed; touching instance here creates
     * the scheduler as a side effect of class initialization.
     */
    public static final class DefaultServiceHolder {
        public static final Scheduler instance = new NewThreadScheduler();
    }

    public static final class SecondaryFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ImplServiceHolder.instance;
        }
    }

    public static final class FirstFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ExtraServiceHolder.instance;
        }
    }

    public static final class ImplServiceHolder {
        public static final Scheduler instance = new IoScheduler();
    }

    public static final class LastFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return DefaultServiceHolder.instance;
        }
    }

    public static final class BaseServiceHolder {
        public static final Scheduler instance = new ComputationScheduler();
    }

    public static final class ExtraServiceHolder {
        public static final Scheduler instance = new SingleScheduler();
    }
}
