/*
 * Fixed-capacity ring buffer that stores non-null elements in this AtomicReferenceArray, where a
 * null slot means free. offer writes a slot and then advances producerIndex; poll reads a slot,
 * advances consumerIndex and then clears the slot. The plain producerLimit field lets offer skip
 * slot checks until it reaches the last index a look-ahead read found free.
 */
package queue;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import queuecore.Queue;

import io.reactivex.internal.util.Pow2;

// 固定大小队列
public final class SpscBoundedQueue<E> extends AtomicReferenceArray<E> implements Queue<E> {
    /**
     * The capacity is rounded up to a power of two so that index & mask wraps around. Example: 10
     * gives 16 slots, mask 15 and lookAheadStep min(10/4, 4096) = 2.
     */
    public SpscBoundedQueue(final int length) {
        super(Pow2.roundToPowerOfTwo(length));
        mask = length() - 1;
        lookAheadStep = Math.min(length / 4, LOOKAHEAD_STEP);
    }

    @Override
    public boolean offer(final E e) {
        if (null == e) {
            throw new NullPointerException("Null is not a valid element");
        }

        // local load of field to avoid repeated loads after volatile reads
        final int mask = this.mask;

        final long index = producerIndex.get();
        final int offset = indexFor(index, mask);

        // producerLimit starts at 0, so the first offer always looks ahead. With step 2 and slot 2
        // empty, indexes 0 and 1 become writable without further checks.
        if (index >= producerLimit) {
            long lookAheadElementIndex = index + lookAheadStep;
            if (null == getElement(indexFor(lookAheadElementIndex, mask))) {// LoadLoad
                producerLimit = lookAheadElementIndex;
            } else if (null != getElement(offset)) {// not empty, full queue
                // The look-ahead slot and this slot are both still occupied, so the consumer
                // hasn't freed this one yet. If only the look-ahead slot is taken, offer writes at
                // the current slot.
                return false;
            }
        }

        // Won't overwrite since if (index >= producerLimit) then there is nothing
        // beyond it. This includes the case where
        // consumer reads towards producer

        setElement(offset, e);
        setProducerIndex(index + 1);// StoreStore
        return true;
    }

    @Override
    public E poll() {
        final long index = consumerIndex.get();
        final int offset = index(index);
        final E e = getElement(offset);
        if (null == e) {
            return null;
        }

        // The index advances before the slot is cleared; offer treats the null slot as free.
        setConsumerIndex(index + 1);// StoreStore
        setElement(offset, null);
        return e;
    }

    @Override
    public void clear() {
        // Keeps polling until a poll returns null and both indexes are equal.
        while (null != poll() || !isEmpty()) {
        }
    }

    // 赋值
    public void setProducerIndex(final long newHead) {
        producerIndex.lazySet(newHead);
    }

    public void setConsumerIndex(final long newTail) {
        consumerIndex.lazySet(newTail);
    }

    public void setElement(final int i, final E e) {
        lazySet(i, e);
    }

    // 取值
    public E getElement(final int i) {
        return get(i);
    }

    public int index(final long index) {
        return (int) index & mask;
    }

    @Override
    public boolean isEmpty() {
        return producerIndex.get() == consumerIndex.get();
    }

    public int indexFor(long index, int localMask) {
        return (int) index & localMask;
    }

    private static final long serialVersionUID = -1296597691183856449L;

    /**
     * Read from a system property, with 4096 as the default.
     */
    public static final int LOOKAHEAD_STEP =
            Integer.getInteger("jctools.spsc.max.lookahead.step",
                    4096);
    public long producerLimit;

    public final int mask;
    public final int lookAheadStep;

    // 生产者索引
    public final AtomicLong producerIndex = new AtomicLong();

    // 消费者索引
    public final AtomicLong consumerIndex = new AtomicLong();

}
