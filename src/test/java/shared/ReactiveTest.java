/*
 * Checks the reactive-streams subscriptions through a Recorder subscriber, which writes each
 * signal as a string so that whole sequences can be compared. The empty subscription signals
 * onSubscribe and then completion or an error straight away, accepts only async fusion and holds
 * no value. The single value subscription emits its value and completion on the first positive
 * request and nothing more, stops after a cancel from onNext, and in sync fusion yields its value
 * once to poll.
 */
package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.reactive.internal.EmptySubscription;
import app.reactive.internal.SingleValueSubscription;
import fusion.QueueSubscription;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/** The subscriptions: the empty one and the single value. */
@RunWith(RobolectricTestRunner.class)
public class ReactiveTest {

    @Test
    public void emptySubscriptionSignalsAtOnceAndHoldsNothing() {
        Recorder r = new Recorder();
        EmptySubscription.completeEmpty(r);
        EmptySubscription.errorEmpty(new RuntimeException("x"), r);
        // Each helper calls onSubscribe before its terminal signal, and the error's message is
        // recorded as its text.
        assertEquals(List.of("subscribe", "complete", "subscribe", "error x"), r.signals);
        // Both helpers pass the shared INSTANCE, so the subscription recorded by the last
        // onSubscribe is that instance.
        assertSame(EmptySubscription.INSTANCE, r.subscription);
        QueueSubscription<Object> s = EmptySubscription.INSTANCE;
        // Asked for sync or async, it grants only ASYNC; asked for sync alone, it returns 0,
        // granting no fusion.
        assertEquals("only async fusion", QueueSubscription.ASYNC, s.requestFusion(QueueSubscription.SYNC | QueueSubscription.ASYNC));
        assertEquals(0, s.requestFusion(QueueSubscription.SYNC));
        assertNull(s.poll());
        assertTrue(s.isEmpty());
    }

    @Test
    public void singleValueSubscriptionEmitsOnceOnAValidRequest() {
        Recorder r = new Recorder();
        SingleValueSubscription<String> s = new SingleValueSubscription<>(r, "v");
        s.request(0);
        s.request(-1);
        // The list is empty, with no "subscribe" either, so the constructor does not call
        // onSubscribe itself.
        assertEquals("a request of 0 or less emits nothing", List.of(), r.signals);
        s.request(1);
        s.request(1);
        // The second request(1) adds nothing: the value and completion come only once.
        assertEquals(List.of("next v", "complete"), r.signals);

        // Cancelled from onNext: no onComplete follows.
        Recorder canceller = new Recorder() {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                subscription.cancel();
            }
        };
        SingleValueSubscription<String> c = new SingleValueSubscription<>(canceller, "w");
        // The subscription is set by hand because the constructor never calls onSubscribe, and the
        // onNext override needs it in order to cancel.
        canceller.subscription = c;
        c.request(Long.MAX_VALUE);
        assertEquals(List.of("next w"), canceller.signals);

        // Fused (sync): polled once, then empty.
        SingleValueSubscription<String> f = new SingleValueSubscription<>(new Recorder(), "p");
        // Offered both modes, it grants SYNC, and poll then replaces the request-driven emission.
        assertEquals(QueueSubscription.SYNC, f.requestFusion(QueueSubscription.SYNC | QueueSubscription.ASYNC));
        assertFalse(f.isEmpty());
        assertEquals("p", f.poll());
        assertNull(f.poll());
        assertTrue(f.isEmpty());
    }

    /**
     * Stores the last subscription it was given so that a subclass can cancel from inside onNext.
     */
    static class Recorder implements Subscriber<Object> {
        final List<String> signals = new CopyOnWriteArrayList<>();
        Subscription subscription;

        @Override
        public void onSubscribe(Subscription s) {
            subscription = s;
            signals.add("subscribe");
        }

        @Override
        public void onNext(Object o) {
            signals.add("next " + o);
        }

        @Override
        public void onError(Throwable t) {
            signals.add("error " + t.getMessage());
        }

        @Override
        public void onComplete() {
            signals.add("complete");
        }
    }
}
