package manager;

/**
 * Sizing helper for the queues.
 */
public final class UserInfoManager {

    /** The smallest power of two not below value, e.g. 5 gives 8 and 8 gives 8. */
    public static int roundUpPow2(int value) {
        return 1 << (32 - Integer.numberOfLeadingZeros(value - 1));
    }
}
