/*
 * Checks that the random source draws from the calling thread's ThreadLocalRandom and keeps
 * bounded draws in range.
 */
package app.util.random;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

public class ThreadLocalRandomSourceTest {

    @Test
    public void drawsFromTheCallingThreadsThreadLocalRandom() {
        ThreadLocalRandomSource random = new ThreadLocalRandomSource();
        assertSame(ThreadLocalRandom.current(), random.getImpl());
        for (int i = 0; i < 200; i++) {
            int n = random.nextInt(5, 8);
            // The upper bound is exclusive: nextInt(5, 8) may give 5, 6 or 7.
            assertTrue(n + " out of range", n >= 5 && n < 8);
        }
    }
}
