package s2;

/**
 * The new-thread scheduler: every task gets a thread of its own.
 */
public final class ImplServiceD extends PoolService {

    public ImplServiceD() {
        super(work -> threads("rx-newthread").newThread(work).start());
    }
}
