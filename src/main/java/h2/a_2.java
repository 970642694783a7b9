package h2;

import com.beldano.sdk.util.MainLooper;

import f2.ServiceApi;

/**
 * The main-thread scheduler: work is posted to the main looper.
 */
public final class a_2 {

    private static final ServiceApi MAIN = new ServiceApi() {
        @Override
        public void schedule(Runnable work) {
            MainLooper.getInstance().post(work);
        }
    };

    public static ServiceApi a() {
        return MAIN;
    }
}
