package f2;

/**
 * A callback without arguments (doOnComplete).
 */
public interface Action {

    void run();
}
