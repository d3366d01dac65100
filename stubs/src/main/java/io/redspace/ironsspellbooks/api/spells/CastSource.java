/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.spells.CastSource, the sources this mod names. */
package io.redspace.ironsspellbooks.api.spells;

/**
 * Only NONE and MOB exist here; the mod's enum also has item sources such as SPELLBOOK and SCROLL.
 */
public enum CastSource {
    /** Cast with no item (commands, other mods' casts). */
    NONE,
    /** Cast by a mob. */
    MOB
}
