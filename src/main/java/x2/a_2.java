package x2;

import app.provider.ServiceLocator;
import f2.ServiceApi;

/**
 * The io scheduler, for blocking work such as HTTP calls: the one ServiceLocator keeps.
 */
public final class a_2 {

    public static ServiceApi a() {
        return ServiceLocator.getService();
    }
}
