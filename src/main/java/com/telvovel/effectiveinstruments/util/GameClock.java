package com.telvovel.effectiveinstruments.util;

/**
 * Small elapsed-time helpers over the game's {@code gameTime} clock with
 * never-used and clock-rewind guards (a rewound clock counts as elapsed, so a
 * world time reset can never lock out an ability). The default sentinel is
 * {@link #NEVER} ({@code Long.MIN_VALUE}).
 */
public final class GameClock {

    /** Sentinel meaning "never used", so the ability is immediately available. */
    public static final long NEVER = Long.MIN_VALUE;

    /**
     * Whether {@code intervalTicks} have elapsed since {@code lastGameTime}.
     * Never-used reports true; a rewound clock counts as elapsed (no lock-out).
     */
    public static boolean elapsed(long gameTime, long lastGameTime, long intervalTicks) {
        // Checked before subtracting, because gameTime minus Long.MIN_VALUE would wrap around.
        if (lastGameTime == NEVER) return true;              // never used → available
        long delta = gameTime - lastGameTime;
        if (delta < 0) return true;                          // clock rewound → avoid lock-out
        // Example: last use at 100, now 150, interval 40 gives delta 50, so elapsed. An interval
        // of zero or less is always elapsed.
        return delta >= intervalTicks;
    }

    /** The logical inverse of {@link #elapsed}: true while still cooling down. */
    public static boolean within(long gameTime, long lastGameTime, long intervalTicks) {
        return !elapsed(gameTime, lastGameTime, intervalTicks);
    }

    /** Ticks since {@code lastGameTime}; never-used or a rewound clock reads as "long ago" (unlocked). */
    public static long since(long gameTime, long lastGameTime) {
        // Same guard order as elapsed; callers comparing against a cooldown always see it expired.
        if (lastGameTime == NEVER) return Long.MAX_VALUE;
        long delta = gameTime - lastGameTime;
        return delta < 0 ? Long.MAX_VALUE : delta;
    }

    private GameClock() {}
}
