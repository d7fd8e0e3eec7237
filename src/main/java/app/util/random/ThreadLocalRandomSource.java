/*
 * Supplies Kotlin random numbers through the calling thread's ThreadLocalRandom, fetched again on
 * every getImpl call.
 */
package app.util.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends kotlin.random.AbstractPlatformRandom {

    @Override
    public Random getImpl() {
        return ThreadLocalRandom.current();
    }
}
