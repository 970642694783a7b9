package w2;

import java.util.concurrent.Callable;

import f2.ServiceApi;

/**
 * Builds the standard schedulers from their factories, each at once; wrapService is the hook on
 * the io scheduler and passes it through unchanged.
 */
public final class ProviderRegistry {

    /** single */
    public static ServiceApi initExtraService(Callable<ServiceApi> factory) {
        return call(factory);
    }

    /** computation */
    public static ServiceApi initBaseService(Callable<ServiceApi> factory) {
        return call(factory);
    }

    /** io */
    public static ServiceApi initImplService(Callable<ServiceApi> factory) {
        return call(factory);
    }

    /** new thread */
    public static ServiceApi initDefaultService(Callable<ServiceApi> factory) {
        return call(factory);
    }

    public static ServiceApi wrapService(ServiceApi io) {
        return io;
    }

    private static ServiceApi call(Callable<ServiceApi> factory) {
        try {
            return factory.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
