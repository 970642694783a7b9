/*
 * Stateless singleton subscription for sources that emit nothing: it validates requests, never
 * yields a value, ignores cancel and always reports itself empty.
 */
package app.reactive.internal;

import fusion.QueueSubscription;
import org.reactivestreams.Subscriber;

public enum EmptySubscription implements QueueSubscription<Object> {
    INSTANCE;

    @Override
    public void request(long n) {
        SubscriptionHelper.validate(n);
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public Object poll() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void clear() {

    }

    /**
     * Reactive Streams requires onSubscribe before any terminal signal, so the singleton is handed
     * over first and the error follows.
     */
    public static void errorEmpty(Throwable e, Subscriber<?> s) {
        s.onSubscribe(INSTANCE);
        s.onError(e);
    }

    public static void completeEmpty(Subscriber<?> s) {
        s.onSubscribe(INSTANCE);
        s.onComplete();
    }

    @Override
    public int requestFusion(int mode) {
        // only the asynchronous fusion bit is accepted
        return mode & ASYNC;
    }

    @Override
    public String toString() {
        return "EmptySubscription";
    }
}
