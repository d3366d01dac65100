package com.telvovel.effectiveinstruments.spell;

import javax.annotation.Nullable;

/**
 * Adapter placement/level check: the provider reports the permitted level
 * range, and {@link #clampLevel} maps a requested level into it.
 *
 * @param support   element classification (null = not evaluated)
 * @param placement resulting placement label
 */
public record SpellCheck(
        SpellAvailability availability,
        int minLevel,
        int maxLevel,
        @Nullable Boolean support,
        @Nullable String placement,
        @Nullable String detail) {

    public static SpellCheck of(SpellAvailability availability, String detail) {
        // The range collapses to 1..1, so clampLevel always yields 1; support and placement stay
        // unevaluated.
        return new SpellCheck(availability, 1, 1, null, null, detail);
    }

    public int clampLevel(int requested) {
        // With range 1..5, 0 becomes 1 and 9 becomes 5; if minLevel exceeds maxLevel, minLevel
        // wins.
        return Math.max(minLevel, Math.min(maxLevel, requested));
    }
}
