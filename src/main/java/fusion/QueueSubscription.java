package fusion;

import queuecore.Queue;
import org.reactivestreams.Subscription;

/**
 * A Subscription that is also a queue, so a consumer may poll it directly instead of receiving
 * onNext: the mode is agreed with requestFusion.
 */
public interface QueueSubscription<T> extends Queue<T>, Subscription {

    /** The items are all there: poll until null, then it is complete. */
    int SYNC = 1;

    /** The items arrive later: onNext only signals that poll has something. */
    int ASYNC = 2;

    /** Takes the requested mode bits and returns the one granted, or 0 for none. */
    int requestFusion(int mode);
}
