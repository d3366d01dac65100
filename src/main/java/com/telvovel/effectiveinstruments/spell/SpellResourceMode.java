package com.telvovel.effectiveinstruments.spell;

/** Resource policy for spell casts. */
public enum SpellResourceMode {
    /**
     * INSTRUMENT is the mode of the empty catalog.
     */
    INSTRUMENT,
    MANA_AND_INSTRUMENT
}
