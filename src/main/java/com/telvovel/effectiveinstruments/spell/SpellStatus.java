package com.telvovel.effectiveinstruments.spell;

/**
 * Spell status shown to players. Decoding falls back to {@link #IDLE} for an
 * unknown ordinal.
 */
public enum SpellStatus {
    IDLE("spell.effectiveinstruments.status.idle"),
    PLAYING("spell.effectiveinstruments.status.playing"),
    PREPARING("spell.effectiveinstruments.status.preparing"),
    READY("spell.effectiveinstruments.status.ready"),
    COOLDOWN("spell.effectiveinstruments.status.cooldown"),
    NO_TARGETS("spell.effectiveinstruments.status.no_targets"),
    DENIED("spell.effectiveinstruments.status.denied");

    private final String translationKey;

    SpellStatus(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }

    /** Unknown ordinal → IDLE, never a fault. */
    public static SpellStatus byOrdinal(int ordinal) {
        SpellStatus[] v = values();
        // Negative or too-large ordinals decode to IDLE instead of throwing. Ordinals follow
        // declaration order, so reordering constants changes what each number decodes to.
        return ordinal >= 0 && ordinal < v.length ? v[ordinal] : IDLE;
    }
}
