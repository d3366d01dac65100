/* Stand-in for Iron's Spells 'n Spellbooks 1.20.1-3.16 (not the mod): io.redspace.ironsspellbooks.api.spells.ICastData, extra data a cast carries (e.g. its target). */
package io.redspace.ironsspellbooks.api.spells;

public interface ICastData {
    /** Clears what the cast left behind. */
    void reset();
}
