/*
 * Delivers one fixed value followed by completion, either pushed on the first valid request or
 * pulled once through poll under synchronous fusion.
 */
package app.reactive.internal;

import java.util.concurrent.atomic.AtomicInteger;

import fusion.QueueSubscription;
import org.reactivestreams.Subscriber;

public final class SingleValueSubscription<T> extends AtomicInteger
        implements QueueSubscription<T> {
    private static final long serialVersionUID = -3830916580126663321L;

    public final Subscriber<? super T> subscriber;

    public final T value;

    public SingleValueSubscription(Subscriber<? super T> subscriber, T value) {
        this.subscriber = subscriber;
        this.value = value;
    }

    @Override
    public void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            // state: 0 = not emitted, 1 = emitted/consumed, 2 = cancelled
            if (compareAndSet(0, 1)) {
                // compareAndSet lets only the first valid request emit, even when requests race;
                // later requests do nothing.
                Subscriber<? super T> s = subscriber;
                s.onNext(value);
                // A cancel during onNext moves the state to 2, which suppresses onComplete.
                if (get() != 2) {
                    s.onComplete();
                }
            }
        }
    }

    @Override
    public void cancel() {
        lazySet(2);
    }

    @Override
    public boolean offer(T t) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public T poll() {
        // Under fusion the value comes out once; later polls return null, which a synchronous
        // consumer reads as the end.
        if (get() == 0) {
            lazySet(1);
            return value;
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        // Empty as soon as the state leaves 0, whether by emission, clear or cancel.
        return get() != 0;
    }

    @Override
    public void clear() {
        lazySet(1);
    }

    @Override
    public int requestFusion(int mode) {
        // only the synchronous fusion bit is accepted
        return mode & SYNC;
    }
}
