package http;

import com.beldano.sdk.base.BaseHttpResult;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers for Observable.compose: where a request runs and is answered, and the envelope
 * check.
 */
public class RxSchedulers {

    /** Subscribes on the io scheduler. */
    public static <T> ObservableTransformer<T, T> io() {
        return upstream -> upstream.subscribeOn(Schedulers.io());
    }

    /** Delivers on the main thread. */
    public static <T> ObservableTransformer<T, T> main() {
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> ioToMain() {
        return upstream -> upstream.compose(RxSchedulers.<T>io()).compose(RxSchedulers.<T>main());
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return ioToMain();
    }

    /** Passes a reply whose code is success; any other becomes an HttpError. */
    public static <T extends BaseHttpResult> ObservableTransformer<T, T> handleResult() {
        return upstream -> upstream.map(result -> {
            if (result.code != BaseHttpResult.SUCCESS) {
                throw new HttpError(result);
            }
            return result;
        });
    }
}
