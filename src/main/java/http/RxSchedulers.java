package http;

import com.beldano.sdk.base.BaseHttpResult;

import f2.Observer;
import f2.Transformer;
import f2.h_2;
import f2.j_2;

/**
 * Transformers for h_2.a(Transformer): where a request runs and is answered, and the envelope
 * check.
 */
public class RxSchedulers {

    /** Subscribes on the io scheduler. */
    public static <T> Transformer<T, T> io() {
        return upstream -> upstream.b(x2.a_2.a());
    }

    /** Delivers on the main thread. */
    public static <T> Transformer<T, T> main() {
        return upstream -> upstream.a(h2.a_2.a());
    }

    public static <T> Transformer<T, T> ioToMain() {
        return upstream -> upstream.a(RxSchedulers.<T>io()).a(RxSchedulers.<T>main());
    }

    public static <T> Transformer<T, T> applySchedulers() {
        return ioToMain();
    }

    /** Passes a reply whose code is success; any other becomes an HttpError. */
    public static <T extends BaseHttpResult> Transformer<T, T> handleResult() {
        return upstream -> h_2.a((j_2<T>) emitter -> upstream.a(new Observer<T>() {
            @Override
            public void onNext(T result) {
                if (result.code == BaseHttpResult.SUCCESS) {
                    emitter.onNext(result);
                } else {
                    emitter.onError(new HttpError(result));
                }
            }

            @Override
            public void onError(Throwable e) {
                emitter.onError(e);
            }

            @Override
            public void onComplete() {
                emitter.onComplete();
            }
        }));
    }
}
