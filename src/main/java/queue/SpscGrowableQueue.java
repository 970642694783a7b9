/*
 * Unbounded queue built from a chain of same-length power-of-two arrays, each with one extra slot
 * that links to the next array. offer writes into the producer's current buffer while look-ahead
 * checks find free slots. When both checks fail, resize starts a new array and stores the element
 * there. It also links the new array from the old array's last slot and puts JUMP at the element's
 * offset in the old array. poll reads from consumerBuffer and, on meeting JUMP, follows the link
 * through pollFrom and keeps reading the new array. buffer, producerLimit and lookAheadStep are
 * written only on the offer path, and consumerBuffer only on the poll path.
 */
package queue;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import queuecore.Queue;

import io.reactivex.internal.util.Pow2;

// 可动态扩容队列
public final class SpscGrowableQueue<T> implements Queue<T> {
    public SpscGrowableQueue(int initialCapacity) {
        // Example: 10 gives p2capacity 16, an array of 17 slots and mask 15. Offsets 0..15 never
        // reach slot 16, the link slot; lookAheadStep is 4 and producerLimit 14.
        int p2capacity = Pow2.roundToPowerOfTwo(Math.max(8, initialCapacity));
        // 数组多分配一个slot，用以存放指向下一个数组的链接
        AtomicReferenceArray<Object> buffer = new AtomicReferenceArray<>(p2capacity + 1);
        this.buffer = buffer;
        mask = p2capacity - 1;
        setLookAheadStep(p2capacity);
        consumerBuffer = buffer;
        consumerMask = mask;
        // 消费划块后指向的数组槽一定为null(消费之前都有判空)，当生产划块到该位置时是可以直接放入元素的。
        producerLimit = consumerMask - 1;

        setProducerIndex(0);
    }

    /**
     * Set the lookahead step based on the capacity of the queue
     *
     * @param capacity the buffer capacity
     */
    public final void setLookAheadStep(int capacity) {
        lookAheadStep = Math.min(capacity / 4, LOOKAHEAD_STEP);
    }

    @Override
    public boolean offer(final T e) {
        if (e == null) {
            throw new NullPointerException("Null is not a valid element");
        }

        // 生产快照
        AtomicReferenceArray<Object> buffer = this.buffer;
        // 生产索引
        long producerIndex = getProducerIndex();

        int localMask = mask;
        // 计算值在数组中的实际位置索引
        int offset = index(producerIndex, localMask);
        // 当前写入的位置是否未超出最后划块位置
        if (producerIndex < producerLimit) {//位置未越界
            // 直接写入
            return commitOffer(buffer, e, producerIndex, offset);
        }
        /*
         * producerIndex >= producerLimit，即已经超出最后划块位置了，需要一次前进lookAheadStep步长的读取
         */

        // 超出步长前进位置的新位置的索引
        long lookAheadElementOffset = producerIndex + lookAheadStep;
        // 判断在该数组lookAheadStep步长位置处的元素是否为null
        if (getElement(buffer, index(lookAheadElementOffset, localMask)) == null) {
            // 重新设置划块位置 lookAheadElementOffset需要减一，数组长度多一位
            producerLimit = lookAheadElementOffset - 1;
            return commitOffer(buffer, e, producerIndex, offset);
        }

        // 判断生产位置的下一个位置是否为null(消费者是否正在消费)
        if (getElement(buffer, index(producerIndex + 1, localMask)) == null) {
            return commitOffer(buffer, e, producerIndex, offset);
        }

        // 以上不满足，说明缓冲区满，需要扩增
        resize(buffer, producerIndex, offset, e, localMask);

        // resize always stores the element, so offer returns true on every path.
        return true;
    }

    public final long getProducerIndex() {
        return producerIndex.get();
    }

    public final long readConsumerIndex() {
        return consumerIndex.get();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T poll() {
        AtomicReferenceArray<Object> buffer = this.consumerBuffer;
        // 消费索引 从0开始
        long consumerIndex = getConsumerIndex();
        int localMask = consumerMask;
        int index = index(consumerIndex, localMask);
        // 获取当前索引位置的值
        Object e = getElement(buffer, index);
        // JUMP means the producer moved to a linked array at this index.
        boolean isNextBuffer = e == JUMP;

        if (null == e || isNextBuffer) {
            // A null slot means empty; a JUMP hands the same index to the next array.
            return isNextBuffer ? pollFrom(getNextBuffer(buffer), consumerIndex, localMask) : null;
        }
        // The slot is cleared before the index advances, so the producer's null checks see it as
        // free.
        setElement(buffer, index, null); // release element by making it available to producer
        setConsumerIndex(consumerIndex + 1); // make progress
        return (T) e;
    }



    @Override
    public void clear() {
        // Keeps polling until a poll returns null and both indexes are equal.
        while (poll() != null || !isEmpty()) {
        }
    }

    @Override
    public boolean isEmpty() {
        return readProducerIndex() == readConsumerIndex();
    }

    public final long readProducerIndex() {
        return producerIndex.get();
    }

    public final long getConsumerIndex() {
        return consumerIndex.get();
    }

    /** 扩容 */
    public final void resize(AtomicReferenceArray<Object> oldBuffer,
                        long currProducerIndex, int offset, T e, long localMask) {
        // The new array has the same length as the old one, link slot included. Old elements are
        // not copied: the consumer drains them before it reaches JUMP.
        int newBufferLength = oldBuffer.length();
        // 创建同样长度的新数组
        AtomicReferenceArray<Object> newBuffer = new AtomicReferenceArray<>(newBufferLength);

        buffer = newBuffer;
        // Example: index 20 with mask 15 gives producerLimit 34.
        producerLimit = (currProducerIndex + localMask - 1);

        // store to new buffer without CAS as we own until we add new buffer
        setElement(newBuffer, offset, e);

        // 将新数组链接起来
        linkBuffer(oldBuffer, newBuffer);
        // 在旧数组中添加结束标识
        setElement(oldBuffer, offset, JUMP);

        // producerIndex advances only after the element, the link and JUMP are stored, each by
        // lazySet, so the consumer sees the link and the element once it sees JUMP.
        setProducerIndex(currProducerIndex + 1);
    }

    /**
     * 链接老数组与新的
     */
    public final void linkBuffer(AtomicReferenceArray<Object> oldBuffer, AtomicReferenceArray<Object> newBuffer) {
        // toIndex returns its argument, so this is length - 1 = p2capacity, the extra slot mask
        // never reaches.
        int offsetInOld = toIndex(oldBuffer.length() - 1);
        // 在数组的最后一个元素的位置设置值
        setElement(oldBuffer, offsetInOld, newBuffer);
    }

    /** 从 {@code currentBuffer} 获取下一个数组对象  */
    @SuppressWarnings("unchecked")
    public final AtomicReferenceArray<Object> getNextBuffer(final AtomicReferenceArray<Object> currentBuffer) {
        // The cast holds because linkBuffer stores an AtomicReferenceArray in this slot.
        return (AtomicReferenceArray<Object>) getElement(currentBuffer, toIndex(currentBuffer.length() - 1));
    }

    /**
     * Stores the element, then publishes index + 1 with an ordered lazySet; it always returns
     * true.
     */
    public final boolean commitOffer(final AtomicReferenceArray<Object> buffer, final T e, final long index, final int offsetInBuffer) {
        // Ordered as we are the only writer to this index - consumers should see new value after volatile load of
        // producerIndex we are going to set in the next line
        setElement(buffer, offsetInBuffer, e);// StoreValue (StoreStore)
        setProducerIndex(index + 1);// ordered store
        return true;
    }


    /**
     * 生产者当前写入的数组
     */
    public AtomicReferenceArray<Object> buffer;

    /**
     * The next retrieval buffer
     */
    public AtomicReferenceArray<Object> consumerBuffer;


    /**
     * 生产者无需检查即可直接写入的索引上限
     */
    public long producerLimit;


    /**
     * Every array in the chain has the same length, so this one mask and consumerMask fit all of
     * them.
     */
    public final int mask;
    public final int consumerMask;
    public int lookAheadStep;

    // 生产者索引
    public final AtomicLong producerIndex = new AtomicLong();
    // 消费者索引
    public final AtomicLong consumerIndex = new AtomicLong();

    public final void setProducerIndex(long newValue) {
        producerIndex.lazySet(newValue);
    }

    public final void setConsumerIndex(long newValue) {
        consumerIndex.lazySet(newValue);
    }

    @SuppressWarnings("unchecked")
    public final T pollFrom(AtomicReferenceArray<Object> buffer, long index, int mask) {
        int offset = index(index, mask);
        // 消费者数组指向新的
        consumerBuffer = buffer;
        Object e = getElement(buffer, offset);
        if (e != null) {
            setElement(buffer, offset, null); // release element by making it available to producer
            setConsumerIndex(index + 1); // make progress
        }
        return (T) e;
    }


    // 自定义Object对象，在扩容时使用，表示当前数组存储结束，并指向一个新的数组。
    public static final Object JUMP = new Object();

    // 默认的最大步长
    public static final int LOOKAHEAD_STEP =
            Integer.getInteger("jctools.spsc.max.lookahead.step",
                    4096);

    /**
     * The same offset is used in the old and new arrays, as resize places the element at the
     * offset where JUMP goes.
     */
    public static int index(long index, int mask) {
        return toIndex(((int) index) & mask);
    }

    public static int toIndex(int index) {
        return index;
    }

    public static void setElement(AtomicReferenceArray<Object> buffer, int index, Object element) {
        buffer.lazySet(index, element);
    }

    public static Object getElement(AtomicReferenceArray<Object> buffer, int index) {
        return buffer.get(index);
    }
}
