/*
 * Builds the record for one spell resolution through static factories that fill any field they
 * don't take with zero or null.
 */
package com.telvovel.effectiveinstruments.spell;

import javax.annotation.Nullable;

/**
 * The result of one spell resolution. Every outcome carries the same fields.
 */
public record CastResult(CastOutcome outcome,
                         String reasonKey,
                         int retryAfterTicks,
                         int affected,
                         @Nullable String detail) {

    public static CastResult of(CastOutcome outcome) {
        return new CastResult(outcome, outcome.translationKey(), 0, 0, null);
    }

    public static CastResult of(CastOutcome outcome, String reasonKey, @Nullable String detail) {
        return new CastResult(outcome, reasonKey, 0, 0, detail);
    }

    /**
     * The retry delay is clamped to at least one tick, so a cooldown result never reports zero or
     * negative time left; remainingTicks 0 or -5 becomes 1.
     */
    public static CastResult cooldown(int remainingTicks) {
        return new CastResult(CastOutcome.COOLDOWN, CastOutcome.COOLDOWN.translationKey(),
                Math.max(1, remainingTicks), 0, null);
    }

    public static CastResult cast(int affected) {
        return new CastResult(CastOutcome.CAST, CastOutcome.CAST.translationKey(), 0, affected, null);
    }
}
