package streams;

/**
 * The link between a publisher and its Subscriber: request more items, or cancel.
 */
public interface Subscription {

    void request(long n);

    void cancel();
}
