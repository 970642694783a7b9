package f2;

import com.beldano.sdk.util.LogTool;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import i2.b_2;
import k2.c_2;

/**
 * The observable: a cold source that runs for each subscriber, with the operators the SDK chains
 * (create, subscribeOn, observeOn, doOnNext, doOnError, doOnComplete, compose, subscribe).
 */
public abstract class h_2<T> {

    /** Delivers this source's signals to observer; link tells whether the subscriber left. */
    abstract void subscribe(Observer<? super T> observer, Link link);

    /** create */
    public static <T> h_2<T> a(j_2<T> source) {
        return new h_2<T>() {
            @Override
            void subscribe(Observer<? super T> observer, Link link) {
                Emitter<T> emitter = new Emitter<>(observer, link);
                try {
                    source.a(emitter);
                } catch (Throwable e) {
                    emitter.onError(e);
                }
            }
        };
    }

    /** subscribeOn: the source runs on the scheduler. */
    public h_2<T> b(ServiceApi scheduler) {
        h_2<T> upstream = this;
        return new h_2<T>() {
            @Override
            void subscribe(Observer<? super T> observer, Link link) {
                scheduler.schedule(() -> upstream.subscribe(observer, link));
            }
        };
    }

    /** observeOn: signals reach the observer on the scheduler, one at a time and in order. */
    public h_2<T> a(ServiceApi scheduler) {
        h_2<T> upstream = this;
        return new h_2<T>() {
            @Override
            void subscribe(Observer<? super T> observer, Link link) {
                upstream.subscribe(new ObserveOn<T>(observer, link, scheduler), link);
            }
        };
    }

    /** doOnNext */
    public h_2<T> b(c_2<? super T> onNext) {
        return peek(onNext, null, null);
    }

    /** doOnError */
    public h_2<T> a(c_2<? super Throwable> onError) {
        return peek(null, onError, null);
    }

    /** doOnComplete */
    public h_2<T> a(Action onComplete) {
        return peek(null, null, onComplete);
    }

    /** compose */
    public <R> h_2<R> a(Transformer<T, R> transformer) {
        return transformer.apply(this);
    }

    /** subscribe */
    public void a(Observer<? super T> observer) {
        subscribe(observer, new Link());
    }

    /** subscribe(onNext, onError) */
    public b_2 a(c_2<? super T> onNext, c_2<? super Throwable> onError) {
        Link link = new Link();
        subscribe(new Observer<T>() {
            @Override
            public void onNext(T t) {
                onNext.accept(t);
            }

            @Override
            public void onError(Throwable e) {
                onError.accept(e);
            }

            @Override
            public void onComplete() {
            }
        }, link);
        return link;
    }

    /** subscribe(onNext); an error, having no consumer, is logged. */
    public b_2 c(c_2<? super T> onNext) {
        return a(onNext, LogTool::e);
    }

    private h_2<T> peek(c_2<? super T> next, c_2<? super Throwable> error, Action complete) {
        h_2<T> upstream = this;
        return new h_2<T>() {
            @Override
            void subscribe(Observer<? super T> observer, Link link) {
                upstream.subscribe(new Observer<T>() {
                    @Override
                    public void onNext(T t) {
                        if (next != null) next.accept(t);
                        observer.onNext(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (error != null) error.accept(e);
                        observer.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        if (complete != null) complete.run();
                        observer.onComplete();
                    }
                }, link);
            }
        };
    }

    /** One subscription; disposing it stops every signal still on its way. */
    static final class Link implements b_2 {
        volatile boolean disposed;

        @Override
        public void dispose() {
            disposed = true;
        }
    }

    /** Queues signals and drains them on the scheduler, one drain at a time. */
    static final class ObserveOn<T> implements Observer<T>, Runnable {
        private final Observer<? super T> downstream;
        private final Link link;
        private final ServiceApi scheduler;
        private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
        private final AtomicInteger wip = new AtomicInteger();

        ObserveOn(Observer<? super T> downstream, Link link, ServiceApi scheduler) {
            this.downstream = downstream;
            this.link = link;
            this.scheduler = scheduler;
        }

        @Override
        public void onNext(T t) {
            post(() -> downstream.onNext(t));
        }

        @Override
        public void onError(Throwable e) {
            post(() -> downstream.onError(e));
        }

        @Override
        public void onComplete() {
            post(downstream::onComplete);
        }

        private void post(Runnable signal) {
            queue.offer(signal);
            if (wip.getAndIncrement() == 0) {
                scheduler.schedule(this);
            }
        }

        @Override
        public void run() {
            int missed = 1;
            do {
                Runnable signal;
                while ((signal = queue.poll()) != null) {
                    if (!link.disposed) signal.run();
                }
                missed = wip.addAndGet(-missed);
            } while (missed != 0);
        }
    }
}
