package s2;

import java.util.concurrent.Executors;

/**
 * The computation scheduler: one thread per processor.
 */
public final class ImplServiceB extends PoolService {

    public ImplServiceB() {
        super(Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), threads("rx-computation")));
    }
}
