package app.util.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends a7.a_2 {

    /**
     * Returns the calling thread's instance; it must not be handed to other threads.
     */
    @Override
    public Random c() {
        Random threadLocalRandom = ThreadLocalRandom.current();
        return threadLocalRandom;
    }
}
