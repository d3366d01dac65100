/*
 * Declares the three spell-provider modes as plain constants without behavior.
 */
package com.telvovel.effectiveinstruments.spell;

/** Spell-provider mode. */
public enum SpellProviderMode {
    AUTO,
    LEGACY,
    IRON_SPELLS
}
