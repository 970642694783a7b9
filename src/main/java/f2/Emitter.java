package f2;

/**
 * What a create source emits through. Null items are passed on as they are. Signals after a
 * terminal one, or after the subscription is disposed, are dropped.
 */
public final class Emitter<T> {

    private final Observer<? super T> downstream;
    private final h_2.Link link;
    private boolean done;

    Emitter(Observer<? super T> downstream, h_2.Link link) {
        this.downstream = downstream;
        this.link = link;
    }

    public void onNext(T t) {
        if (!done && !link.disposed) {
            downstream.onNext(t);
        }
    }

    public void onError(Throwable e) {
        if (!done && !link.disposed) {
            done = true;
            downstream.onError(e);
        }
    }

    public void onComplete() {
        if (!done && !link.disposed) {
            done = true;
            downstream.onComplete();
        }
    }
}
