/*
 * Lists the results of checking whether a spell can run, each paired with a translation key for
 * the player-facing reason; only AVAILABLE counts as available.
 */
package com.telvovel.effectiveinstruments.spell;

/** Availability codes with translatable reasons. */
public enum SpellAvailability {
    AVAILABLE("spell.effectiveinstruments.availability.available"),
    PROVIDER_UNAVAILABLE("spell.effectiveinstruments.availability.provider_unavailable"),
    PROVIDER_DISABLED("spell.effectiveinstruments.availability.provider_disabled"),
    UNKNOWN_SPELL("spell.effectiveinstruments.availability.unknown_spell"),
    NO_ADAPTER("spell.effectiveinstruments.availability.no_adapter"),
    SPELL_DISABLED("spell.effectiveinstruments.availability.spell_disabled");

    private final String translationKey;

    SpellAvailability(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }

    /**
     * Identity check against AVAILABLE; ResolvedAuraCatalog.Entry.runnable combines it with the
     * preset's enabled flag.
     */
    public boolean available() {
        return this == AVAILABLE;
    }
}
