/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.spells.CastType, how a spell is cast. */
package io.redspace.ironsspellbooks.api.spells;

/**
 * Only NONE and LONG exist here; the mod also has INSTANT and CONTINUOUS cast types.
 */
public enum CastType {
    NONE,
    /** Charged for the cast time, then cast once. */
    LONG
}
