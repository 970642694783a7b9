package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.provider.ServiceLocator;
import app.reactive.internal.EmptySubscription;
import app.reactive.internal.SingleValueSubscription;
import f2.h_2;
import f2.j_2;
import fusion.QueueSubscription;
import i2.b_2;
import k2.c_2;
import streams.Subscriber;
import streams.Subscription;

/** The observable as the SDK chains it (create, subscribeOn io, observeOn main), its io service, and the subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class ReactiveTest {

    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Test
    public void chainRunsItsSourceOnIoAndReachesItsConsumerOnMain() throws Exception {
        CountDownLatch emitted = new CountDownLatch(1);
        // The shape DownloadManager uses: doOnNext, doOnError, doOnComplete, then subscribe.
        h_2.a((j_2<Integer>) emitter -> {
            seen.add("source on " + Thread.currentThread().getName());
            emitter.onNext(1);
            emitter.onNext(2);
            emitter.onComplete();
            emitter.onNext(3);
            emitted.countDown();
        })
                .b(x2.a_2.a())
                .a(h2.a_2.a())
                .b(v -> seen.add("next " + v + main()))
                .a((c_2<Throwable>) e -> seen.add("error"))
                .a(() -> seen.add("complete" + main()))
                .a(v -> seen.add("consumer " + v + main()), e -> seen.add("consumer error"));
        assertTrue(emitted.await(5, TimeUnit.SECONDS));
        assertEquals("nothing reaches main before it runs", 1, seen.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("source on rx-io", "next 1 on main", "consumer 1 on main", "next 2 on main",
                "consumer 2 on main", "complete on main"), seen);
    }

    @Test
    public void aThrowingSourceReachesTheErrorConsumerAndDisposeStopsDelivery() throws Exception {
        h_2.a((j_2<String>) emitter -> {
            throw new IllegalStateException("boom");
        }).b(x2.a_2.a()).a(h2.a_2.a()).a(v -> seen.add(v), e -> seen.add(e.getMessage() + main()));
        waitMain(() -> !seen.isEmpty());
        assertEquals(List.of("boom on main"), seen);

        CountDownLatch emitted = new CountDownLatch(1);
        b_2 subscription = h_2.a((j_2<String>) emitter -> {
            emitter.onNext("late");
            emitted.countDown();
        }).b(x2.a_2.a()).a(h2.a_2.a()).c(seen::add);
        assertTrue(emitted.await(5, TimeUnit.SECONDS));
        subscription.dispose();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("boom on main"), seen);
    }

    @Test
    public void serviceLocatorKeepsTheIoServiceThatRunsBlockingWorkSideBySide() throws Exception {
        assertSame(ServiceLocator.getService(), x2.a_2.a());
        // Two tasks that each wait for the other finish only on a pool, not on one thread.
        CountDownLatch both = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            ServiceLocator.service.schedule(() -> {
                both.countDown();
                try {
                    if (both.await(5, TimeUnit.SECONDS)) seen.add(Thread.currentThread().getName());
                } catch (InterruptedException ignored) {
                }
            });
        }
        assertTrue(both.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 50 && seen.size() < 2; i++) Thread.sleep(20);
        assertEquals(List.of("rx-io", "rx-io"), seen);
    }

    @Test
    public void emptySubscriptionSignalsAtOnceAndHoldsNothing() {
        Recorder r = new Recorder();
        EmptySubscription.completeEmpty(r);
        EmptySubscription.errorEmpty(new RuntimeException("x"), r);
        assertEquals(List.of("subscribe", "complete", "subscribe", "error x"), r.signals);
        assertSame(EmptySubscription.INSTANCE, r.subscription);
        QueueSubscription<Object> s = EmptySubscription.INSTANCE;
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
        assertEquals("a request of 0 or less emits nothing", List.of(), r.signals);
        s.request(1);
        s.request(1);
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
        canceller.subscription = c;
        c.request(Long.MAX_VALUE);
        assertEquals(List.of("next w"), canceller.signals);

        // Fused (sync): polled once, then empty.
        SingleValueSubscription<String> f = new SingleValueSubscription<>(new Recorder(), "p");
        assertEquals(QueueSubscription.SYNC, f.requestFusion(QueueSubscription.SYNC | QueueSubscription.ASYNC));
        assertFalse(f.isEmpty());
        assertEquals("p", f.poll());
        assertNull(f.poll());
        assertTrue(f.isEmpty());
    }

    private static String main() {
        return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " on " + Thread.currentThread().getName();
    }

    private static void waitMain(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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
