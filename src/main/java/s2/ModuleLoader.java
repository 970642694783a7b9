package s2;

import f2.ServiceApi;

/**
 * The trampoline scheduler: runs work at once on the calling thread.
 */
public final class ModuleLoader extends ServiceApi {

    private static final ModuleLoader INSTANCE = new ModuleLoader();

    public static ModuleLoader load() {
        return INSTANCE;
    }

    @Override
    public void schedule(Runnable work) {
        work.run();
    }
}
