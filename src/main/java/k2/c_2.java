package k2;

/**
 * A callback taking one value (onNext, onError, doOnNext, doOnError).
 */
public interface c_2<T> {

    void accept(T t);
}
