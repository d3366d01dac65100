/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.util.RandomSource, only the members this mod and the stand-ins call. */
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create() */
    static RandomSource m_216327_() {
        return new Simple(new Random());
    }

    /** create(long seed) */
    static RandomSource m_216335_(long seed) {
        return new Simple(new Random(seed));
    }

    /** nextLong */
    long m_188505_();

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    /** nextBoolean */
    boolean m_188499_();

    final class Simple implements RandomSource {
        private final Random random;

        Simple(Random random) {
            this.random = random;
        }

        @Override public long m_188505_() { return random.nextLong(); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
    }
}
