package app.provider;

import f2.ServiceApi;

import java.util.concurrent.Callable;

import s2.ImplServiceB;
import s2.ImplServiceC;
import s2.ImplServiceD;
import s2.ImplServiceJ;
import s2.ModuleLoader;

import w2.ProviderRegistry;

/**
 * The registry calls run in a fixed order: extra, base, impl, then ModuleLoader.load, then
 * default. service keeps whatever initImplService returned, and it is set before the modules load.
 */
public final class ServiceLocator {

    public static final ServiceApi service;

    static {
        ProviderRegistry.initExtraService(new FirstFactory());
        ProviderRegistry.initBaseService(new PrimaryFactory());
        service = ProviderRegistry.initImplService(new SecondaryFactory());
        ModuleLoader.load();
        ProviderRegistry.initDefaultService(new LastFactory());
    }

    public static ServiceApi getService() {
        return ProviderRegistry.wrapService(service);
    }

    public static final class PrimaryFactory implements Callable<ServiceApi> {
        @Override
        public ServiceApi call() throws Exception {
            // Each holder builds its instance through JVM class initialization on first access,
            // here the matching factory's call(), not when ServiceLocator loads. It is built at
            // most once.
            return BaseServiceHolder.instance;
        }
    }

    public static final class DefaultServiceHolder {
        public static final ServiceApi instance = new ImplServiceD();
    }

    public static final class SecondaryFactory implements Callable<ServiceApi> {
        @Override
        public ServiceApi call() throws Exception {
            return ImplServiceHolder.instance;
        }
    }

    public static final class FirstFactory implements Callable<ServiceApi> {
        @Override
        public ServiceApi call() throws Exception {
            return ExtraServiceHolder.instance;
        }
    }

    public static final class ImplServiceHolder {
        public static final ServiceApi instance = new ImplServiceC();
    }

    public static final class LastFactory implements Callable<ServiceApi> {
        @Override
        public ServiceApi call() throws Exception {
            return DefaultServiceHolder.instance;
        }
    }

    public static final class BaseServiceHolder {
        public static final ServiceApi instance = new ImplServiceB();
    }

    public static final class ExtraServiceHolder {
        public static final ServiceApi instance = new ImplServiceJ();
    }
}
