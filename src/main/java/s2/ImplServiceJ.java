package s2;

import java.util.concurrent.Executors;

/**
 * The single scheduler: one thread, tasks in order.
 */
public final class ImplServiceJ extends PoolService {

    public ImplServiceJ() {
        super(Executors.newSingleThreadExecutor(threads("rx-single")));
    }
}
