package i2;

/**
 * A subscription that can be stopped: after dispose nothing more reaches the subscriber.
 */
public interface b_2 {

    void dispose();
}
