package s2;

import java.util.concurrent.Executors;

/**
 * The io scheduler: a thread per concurrent task, idle threads reused.
 */
public final class ImplServiceC extends PoolService {

    public ImplServiceC() {
        super(Executors.newCachedThreadPool(threads("rx-io")));
    }
}
