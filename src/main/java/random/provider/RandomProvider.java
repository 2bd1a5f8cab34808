package random.provider;

import ce.m_2;

import fe.a_2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomProvider extends a_2 {
    @Override
    public Random c() {
        // ThreadLocalRandom.current() gives each calling thread its own generator.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        m_2.d(current, "current()");
        return current;
    }
}
