/*
 * Declares a sink taking typed values between begin and end calls.
 */
package protocol;

public interface ValueSink<T> {
    void begin();

    void write(T obj);

    void end();
}
