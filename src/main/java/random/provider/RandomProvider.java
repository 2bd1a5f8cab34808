/*
 * Returns the calling thread's ThreadLocalRandom, which belongs to that thread only.
 */
package random.provider;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomProvider {
    public Random getImpl() {
        return ThreadLocalRandom.current();
    }
}
