package app.reactive.internal;

import com.beldano.sdk.util.LogTool;

/**
 * Checks on Subscription.request amounts.
 */
public final class SubscriptionHelper {

    /** True for a positive n; otherwise the misuse is logged and false returned. */
    public static boolean validate(long n) {
        if (n <= 0) {
            LogTool.e(new IllegalArgumentException("n > 0 required but it was " + n));
            return false;
        }
        return true;
    }
}
