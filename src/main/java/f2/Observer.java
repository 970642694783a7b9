package f2;

/**
 * Receives what an h_2 emits: any number of onNext, then at most one onError or onComplete.
 */
public interface Observer<T> {

    void onNext(T t);

    void onError(Throwable e);

    void onComplete();
}
