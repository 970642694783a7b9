/*
 * Checks the single-producer single-consumer queues against plain FIFO rules. The bounded queue
 * rounds its size up to a power of two and refuses offers when full. The growable queue accepts
 * every non-null offer and keeps order across the arrays it links. Each test runs on one thread
 * except handOver, which pushes 200,000 values from a producer thread while the test thread polls
 * and checks their order.
 */
package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import queue.SpscBoundedQueue;
import queue.SpscGrowableQueue;
import queuecore.Queue;

/** The single-producer single-consumer queues: FIFO order, the bound, growth, and two threads. */
public class QueuesTest {

    @Test
    public void boundedQueueHoldsItsRoundedCapacityInOrder() {
        // 10 rounds up to 16 slots.
        SpscBoundedQueue<Integer> q = new SpscBoundedQueue<>(10);
        for (int i = 0; i < 16; i++) assertTrue("offer " + i, q.offer(i));
        // The seventeenth offer is refused because all 16 slots are full.
        assertFalse("full at 16", q.offer(16));
        assertEquals(Integer.valueOf(0), q.poll());
        assertTrue("a polled slot is free again", q.offer(16));
        // After one poll and one refill the queue is full again, so 17 is refused; 16 then comes
        // out last, after 1 to 15.
        assertFalse(q.offer(17));
        for (int i = 1; i <= 16; i++) assertEquals(Integer.valueOf(i), q.poll());
        assertNull(q.poll());
        assertTrue(q.isEmpty());
    }

    @Test
    public void smallBoundedQueueWrapsManyTimes() {
        // Below 4 the look-ahead is 0: every offer checks its own slot.
        SpscBoundedQueue<Integer> q = new SpscBoundedQueue<>(3);
        for (int round = 0; round < 50; round++) {
            // Fifty rounds of filling 4 slots and draining them move the indices through 200
            // offers, wrapping the 4-slot array 50 times.
            int n = 0;
            while (q.offer(round * 10 + n)) n++;
            assertEquals("capacity 4", 4, n);
            for (int i = 0; i < n; i++) assertEquals(Integer.valueOf(round * 10 + i), q.poll());
        }
        assertTrue(q.isEmpty());
        q.offer(1);
        // clear must empty the queue even after it has wrapped.
        q.clear();
        assertTrue(q.isEmpty());
    }

    @Test
    public void growableQueueNeverRefusesAndKeepsOrderAcrossArrays() {
        SpscGrowableQueue<Integer> q = new SpscGrowableQueue<>(5);
        int in = 0, out = 0;
        // Interleaved: partly drained arrays get linked to new ones.
        for (int round = 0; round < 20; round++) {
            // Each round adds 13 and takes 7, a net gain of 6, so the queue holds 6, 12, … 120
            // values and has to outgrow its initial size of 5 many times.
            for (int i = 0; i < 13; i++) assertTrue(q.offer(in++));
            for (int i = 0; i < 7; i++) assertEquals(Integer.valueOf(out++), q.poll());
        }
        Integer e;
        while ((e = q.poll()) != null) assertEquals(Integer.valueOf(out++), e);
        // 20 rounds put in 260 values; 140 come out in the rounds and the last 120 in the drain
        // loop.
        assertEquals(in, out);
        assertTrue(q.isEmpty());
    }

    @Test(expected = NullPointerException.class)
    public void nullIsRefused() {
        new SpscGrowableQueue<Integer>(8).offer(null);
    }

    @Test
    public void oneProducerAndOneConsumerThreadAgree() throws Exception {
        handOver(new SpscBoundedQueue<>(64));
        handOver(new SpscGrowableQueue<>(16));
    }

    private static void handOver(Queue<Integer> q) throws Exception {
        int n = 200_000;
        // The producer spins with a yield while the bounded queue is full; the growable queue
        // never makes it wait.
        Thread producer = new Thread(() -> {
            for (int i = 0; i < n; i++) {
                while (!q.offer(i)) Thread.yield();
            }
        });
        producer.start();
        for (int i = 0; i < n; i++) {
            Integer e;
            while ((e = q.poll()) == null) Thread.yield();
            // The message names the queue class, so a failure shows which of the two lost order.
            assertEquals(q.getClass().getSimpleName(), i, e.intValue());
        }
        // The join guarantees that the producer has finished before emptiness is checked.
        producer.join();
        assertTrue(q.isEmpty());
    }
}
