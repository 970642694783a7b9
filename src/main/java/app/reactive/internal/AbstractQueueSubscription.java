/*
 * Base for queue-fused subscriptions whose AtomicInteger value holds their state; offer is final
 * and always throws, since fused consumers only poll.
 */
package app.reactive.internal;

import java.util.concurrent.atomic.AtomicInteger;

import fusion.QueueSubscription;

public abstract class AbstractQueueSubscription<T> extends AtomicInteger implements QueueSubscription<T> {
    private static final long serialVersionUID = -6671519529404341862L;

    @Override
    public final boolean offer(T t) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
