package streams;

/**
 * Receives onSubscribe first, then items as requested, then at most one onError or onComplete.
 */
public interface Subscriber<T> {

    void onSubscribe(Subscription s);

    void onNext(T t);

    void onError(Throwable t);

    void onComplete();
}
