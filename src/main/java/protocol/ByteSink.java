/*
 * Declares a sink taking typed objects and raw bytes between begin and end.
 */
package protocol;

public interface ByteSink<T> {
    void begin();

    void write(T object);

    void writeBytes(byte[] bytes);

    void end();
}
