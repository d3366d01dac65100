package com.telvovel.effectiveinstruments.performer;

/**
 * What the mod-specific layer thinks of a {@code (performer -> target)} relationship.
 *
 * <ul>
 *   <li>{@link #DEFER} — no opinion; fall through to the generic logic.
 *   <li>{@link #FORCE_ALLY} — treat them as allies.
 *   <li>{@link #FORCE_ENEMY} — treat them as hostile.
 *   <li>{@link #FORCE_NEUTRAL} — treat them as neutral.
 *   <li>{@link #IGNORE} — never a target.
 * </ul>
 */
public enum TargetingHint {
    /**
     * Inserting a constant shifts the ordinal() of later ones; DEFER is the no-opinion case.
     */
    DEFER,
    FORCE_ALLY,
    FORCE_ENEMY,
    FORCE_NEUTRAL,
    IGNORE,
}
