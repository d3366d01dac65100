/*
 * Two-valued polarity of an aura preset; AuraPreset.isOffensive is true exactly for NEGATIVE, so
 * adding a value changes that test.
 */
package com.telvovel.effectiveinstruments.aura;

/**
 * Whether an aura supports its targets or harms them. Only {@link #POSITIVE} counts as support; a
 * {@link #NEGATIVE} aura is an offensive one. In preset JSON {@code "negative"}, {@code "offensive"} and
 * {@code "debuff"} read as NEGATIVE and anything else as POSITIVE (see {@link GameplayFingerprint}).
 */
public enum Polarity {
    POSITIVE,
    NEGATIVE
}
