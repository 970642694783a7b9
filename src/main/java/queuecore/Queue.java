package queuecore;

/**
 * A queue without nulls: offer returns false when it cannot take the item, poll null when empty.
 */
public interface Queue<E> {

    boolean offer(E e);

    E poll();

    boolean isEmpty();

    void clear();
}
