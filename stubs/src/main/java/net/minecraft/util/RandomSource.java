/* Stand-in for Minecraft 1.20.1 (not the game): net.minecraft.util.RandomSource, only the members this mod and the stand-ins call. */
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create() */
    static RandomSource m_216327_() {
        // Wraps java.util.Random here; the game's create() returns its own LegacyRandomSource.
        return new Simple(new Random());
    }

    /** nextLong */
    long m_188505_();

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextFloat */
    float m_188501_();

    final class Simple implements RandomSource {
        private final Random random;

        Simple(Random random) {
            this.random = random;
        }

        @Override public long m_188505_() { return random.nextLong(); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public float m_188501_() { return random.nextFloat(); }
    }
}
