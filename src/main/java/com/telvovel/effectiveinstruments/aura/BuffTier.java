/*
 * Enumerates the two tiers an aura preset can support, keying mapping tables and the targeting
 * profiles.
 */
package com.telvovel.effectiveinstruments.aura;

/**
 * The two kinds of performance an aura can belong to: a stationary instrument (held open or placed) and a mobile
 * one played on the move. Every branch in the mod is a two-way split on these, and the lower-cased names are the
 * tier names written in JSON, saved data and commands.
 */
public enum BuffTier {
    STATIONARY,
    MOBILE
}
