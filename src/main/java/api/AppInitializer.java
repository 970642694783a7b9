package api;

import app.provider.ServiceLocator;

/**
 * Readies the network layer at start-up: ServiceLocator builds the schedulers requests run on,
 * so the first request does not pay for it.
 */
public class AppInitializer {

    public static void init() {
        ServiceLocator.getService();
    }
}
